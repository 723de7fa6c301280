// Stand-in for Minecraft's ServerPlayer: the server side of the one player; opens menus on both sides, sends to its client.
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final ServerLevel level;
    /** host: this player's client twin (the LocalPlayer). */
    public Player client;
    private int containerCounter;

    public ServerPlayer(ServerLevel level, String name) {
        super(name);
        this.level = level;
    }

    public ServerLevel serverLevel() {
        return level;
    }

    /** Shows the message in the client's chat (action bar messages are not kept). */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (!actionBar) Minecraft.getInstance().chat.add(message);
    }

    /** Server menu; writeClientSideData then pos into a buffer; client menu from the menu type; client screen. */
    @Override
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(level.registryAccess());
        provider.writeClientSideData(menu, buf);
        buf.writeBlockPos(pos);
        menu.clientMenu = menu.getType().create(containerCounter, client.getInventory(), buf);
        containerMenu = menu;
        MenuScreens.open(menu.getType(), menu.clientMenu, client.getInventory(), provider.getDisplayName());
        menu.broadcastChanges();
        return OptionalInt.of(containerCounter);
    }

    /** Closes the open menu on both sides (and the client's screen). */
    public void closeContainer() {
        containerMenu = null;
        client.containerMenu = null;
        Minecraft.getInstance().setScreen(null);
    }
}
