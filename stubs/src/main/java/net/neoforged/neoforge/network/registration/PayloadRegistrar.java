// Stand-in for NeoForge's PayloadRegistrar: records payload codecs and handlers in PayloadRegistry.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Stores the codec and handler in a map keyed by payload id, not in NeoForge's network registry.
 */
public class PayloadRegistrar {
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        PayloadRegistry.ENTRIES.put(type.id(), new PayloadRegistry.Entry<>(codec, handler));
        return this;
    }
}
