// Stand-in for Minecraft's Packet: marker for what a connection carries.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
