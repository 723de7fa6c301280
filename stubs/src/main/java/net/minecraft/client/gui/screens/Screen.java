// Stand-in for Minecraft's Screen: title, window size, widgets and mouse input (click, scroll).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    public final List<Button> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by Minecraft.setScreen with the scaled window size. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        renderables.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends Button> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // A flat translucent fill, where the real screen draws a blurred or gradient background.
        g.fill(0, 0, width, height, 0xC0101010);
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        for (Button b : renderables) {
            b.render(g, mouseX, mouseY, partialTick);
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (Button b : renderables) {
            // The first button that takes the click ends the search. No focus or dragging state is
            // kept, unlike the real screen.
            if (b.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    /** Called when another screen replaces this one. */
    public void removed() {
    }
}
