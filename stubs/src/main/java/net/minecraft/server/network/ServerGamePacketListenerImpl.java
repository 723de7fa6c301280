// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's connection, looped back to the client in this JVM.
package net.minecraft.server.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistry;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Payloads go through real bytes (the registered codec) to the client handler; its context's player is the LocalPlayer. */
    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundCustomPayloadPacket p) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(player.serverLevel().registryAccess());
            PayloadRegistry.deliver(p.payload(), buf, () -> player.client);
        }
    }
}
