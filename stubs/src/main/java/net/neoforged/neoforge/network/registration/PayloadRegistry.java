// Stand-in for NeoForge's payload bookkeeping: type id -> codec + handler, and delivery through real bytes.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadRegistry {
    public record Entry<T extends CustomPacketPayload>(
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    static final Map<ResourceLocation, Entry<?>> ENTRIES = new HashMap<>();

    private PayloadRegistry() {}

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> Entry<T> find(CustomPacketPayload.Type<T> type) {
        return (Entry<T>) ENTRIES.get(type.id());
    }

    /** host (connection): encodes the payload into buf, decodes it back and hands the copy to the handler. */
    public static void deliver(CustomPacketPayload payload, RegistryFriendlyByteBuf buf, IPayloadContext context) {
        Entry<?> entry = ENTRIES.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        deliver(entry, payload, buf, context);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Entry<T> entry, CustomPacketPayload payload,
            RegistryFriendlyByteBuf buf, IPayloadContext context) {
        entry.codec().encode(buf, (T) payload);
        // The handler runs at once on the calling thread with a copy decoded from the same buffer,
        // whereas in NeoForge it runs only when the packet arrives on the receiving side.
        entry.handler().handle(entry.codec().decode(buf), context);
    }
}
