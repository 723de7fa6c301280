/*
 * Carries one snapshot of the recursive proxy crafter menu from writer to reader, addressed by
 * container id. The writer emits the scalar fields, then the seed list, then two key/amount lists
 * through a shared helper, then the reject ordinal and the power flag. The reader must consume
 * fields in exactly that order, since the buffer holds no field tags. Status and reject values
 * travel as raw ordinals, so turning them back into enum values is left to whoever receives the
 * payload.
 */
package com.vallaria.net;

import appeng.api.stacks.AEKey;

import com.vallaria.menu.RecursiveProxyCrafterMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Snapshot of the recursive proxy crafter menu state: status, seed requirements, net inputs and
 * outputs, reject reason and power wait flag. Entries with a missing key (and IO entries without a
 * positive amount) are dropped on read.
 */
public record RecursiveProxySnapshotPayload(
        int containerId,
        int statusOrdinal,
        boolean seedsReady,
        List<RecursiveProxyCrafterMenu.SeedEntry> seeds,
        List<RecursiveProxyCrafterMenu.IoEntry> netInputs,
        List<RecursiveProxyCrafterMenu.IoEntry> netOutputs,
        int rejectOrdinal,
        boolean powerWaiting
) implements CustomPacketPayload {

    /**
     * Payload id under the vallaria namespace; type() returns this same instance.
     */
    public static final Type<RecursiveProxySnapshotPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("vallaria", "recursive_proxy_snapshot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RecursiveProxySnapshotPayload> STREAM_CODEC = StreamCodec.ofMember(
            RecursiveProxySnapshotPayload::write,
            RecursiveProxySnapshotPayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void write(RecursiveProxySnapshotPayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(payload.containerId());
        buf.writeVarInt(payload.statusOrdinal());
        buf.writeBoolean(payload.seedsReady());
        // Each list is prefixed with its length as a var int, so the reader knows how many entries
        // follow.
        buf.writeVarInt(payload.seeds().size());
        for (RecursiveProxyCrafterMenu.SeedEntry seed : payload.seeds()) {
            AEKey.writeKey(buf, seed.key());
            buf.writeVarLong(seed.required());
            buf.writeVarLong(seed.have());
        }
        // Inputs are written before outputs, and read relies on that same order.
        writeIo(buf, payload.netInputs());
        writeIo(buf, payload.netOutputs());
        buf.writeVarInt(payload.rejectOrdinal());
        buf.writeBoolean(payload.powerWaiting());
    }

    private static void writeIo(RegistryFriendlyByteBuf buf, List<RecursiveProxyCrafterMenu.IoEntry> entries) {
        buf.writeVarInt(entries.size());
        for (RecursiveProxyCrafterMenu.IoEntry entry : entries) {
            AEKey.writeKey(buf, entry.key());
            buf.writeVarLong(entry.amount());
        }
    }

    private static RecursiveProxySnapshotPayload read(RegistryFriendlyByteBuf buf) {
        int containerId = buf.readVarInt();
        int statusOrdinal = buf.readVarInt();
        boolean seedsReady = buf.readBoolean();
        int seedCount = buf.readVarInt();
        List<RecursiveProxyCrafterMenu.SeedEntry> seeds = new ArrayList<>(seedCount);
        for (int i = 0; i < seedCount; i++) {
            AEKey key = AEKey.readKey(buf);
            long required = buf.readVarLong();
            long have = buf.readVarLong();
            // The key and both amounts are read before the null check. A key that fails to decode
            // therefore still consumes its bytes, and the following entries stay aligned. Such an
            // entry is then dropped.
            if (key != null) {
                seeds.add(new RecursiveProxyCrafterMenu.SeedEntry(key, required, have));
            }
        }
        // Java evaluates these arguments left to right, so the two readIo calls read inputs and
        // then outputs, followed by the reject ordinal and the power flag, matching write.
        return new RecursiveProxySnapshotPayload(
                containerId,
                statusOrdinal,
                seedsReady,
                seeds,
                readIo(buf),
                readIo(buf),
                buf.readVarInt(),
                buf.readBoolean());
    }

    private static List<RecursiveProxyCrafterMenu.IoEntry> readIo(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        List<RecursiveProxyCrafterMenu.IoEntry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            AEKey key = AEKey.readKey(buf);
            long amount = buf.readVarLong();
            // The amount is always read before the check. An entry with zero or a negative amount
            // is skipped, so a sent amount of 0 makes the received list one entry shorter.
            if (key != null && amount > 0) {
                entries.add(new RecursiveProxyCrafterMenu.IoEntry(key, amount));
            }
        }
        return entries;
    }
}
