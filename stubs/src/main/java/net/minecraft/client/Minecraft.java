// Stand-in for Minecraft's Minecraft: the one client in the JVM (player, screen, connection, chat) and host rendering.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    public LocalPlayer player;
    public Screen screen;
    /** host: chat lines the player has seen, oldest first. */
    public final List<Component> chat = new ArrayList<>();
    /** host: scaled window size given to screens, and pixels per GUI unit in renderToImage. */
    public int guiWidth = 480, guiHeight = 270, guiScale = 2;
    /** host: the strings drawn by the last renderToImage. */
    public List<String> lastDrawnText = List.of();
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** host: the client joins as `player`; its connection talks to `serverPlayer`. */
    public void login(LocalPlayer player, ServerPlayer serverPlayer) {
        this.player = player;
        this.connection = new ClientPacketListener(serverPlayer);
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(this, guiWidth, guiHeight);
        }
    }

    /** Sprites by name in the given atlas (one shared namespace here). */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return TextureAtlasSprite::new;
    }

    /** host: the current screen drawn with the mouse at (mouseX, mouseY), in GUI units. */
    public BufferedImage renderToImage(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics(guiWidth, guiHeight, guiScale);
        g.fill(0, 0, guiWidth, guiHeight, 0xFF5A6E82);
        if (screen != null) {
            screen.render(g, mouseX, mouseY, 0);
        }
        g.flush(font);
        lastDrawnText = g.drawnText;
        return g.image;
    }
}
