// Stand-in for Minecraft's ClientPacketListener: the client's connection; hands serverbound packets to the paired server player.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class ClientPacketListener {
    private final ServerPlayer server;

    public ClientPacketListener(ServerPlayer server) {
        this.server = server;
    }

    /** The server player's open menu (same container id) handles the button, then syncs. */
    public void send(ServerboundContainerButtonClickPacket packet) {
        AbstractContainerMenu menu = server.containerMenu;
        if (menu.containerId == packet.containerId() && menu.clickMenuButton(server, packet.buttonId())) {
            menu.broadcastChanges();
        }
    }

    /** host: a slot click sent to the server player's open menu (same container id), then synced. */
    public void clickSlot(int containerId, int slot, int button, ClickType type) {
        AbstractContainerMenu menu = server.containerMenu;
        if (menu.containerId == containerId) {
            menu.clicked(slot, button, type, server);
            menu.broadcastChanges();
        }
    }
}
