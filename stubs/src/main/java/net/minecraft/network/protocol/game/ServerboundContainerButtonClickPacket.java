// Stand-in for Minecraft's ServerboundContainerButtonClickPacket: "button pressed" from the client to its open server menu.
package net.minecraft.network.protocol.game;

public record ServerboundContainerButtonClickPacket(int containerId, int buttonId) {
}
