// Stand-in for AE2's GenericStack: a key with an amount, with its NBT list codec and network codec.
package appeng.api.stacks;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record GenericStack(AEKey what, long amount) {
    public static final StreamCodec<RegistryFriendlyByteBuf, GenericStack> STREAM_CODEC = StreamCodec.of(
            (RegistryFriendlyByteBuf buf, GenericStack s) -> {
                AEKey.writeKey(buf, s.what());
                buf.writeVarLong(s.amount());
            },
            (RegistryFriendlyByteBuf buf) -> new GenericStack(AEKey.readKey(buf), buf.readVarLong()));

    /** Entries whose key cannot be read back are skipped. */
    public static final Codec<List<GenericStack>> FAULT_TOLERANT_LIST_CODEC = new Codec<>() {
        @Override
        public Tag encode(List<GenericStack> stacks) {
            ListTag list = new ListTag();
            for (GenericStack s : stacks) {
                CompoundTag t = s.what().toTagGeneric(RegistryAccess.EMPTY);
                t.putLong("#", s.amount());
                list.add(t);
            }
            return list;
        }

        @Override
        public List<GenericStack> decode(Tag tag) {
            List<GenericStack> out = new ArrayList<>();
            if (!(tag instanceof ListTag list)) return out;
            for (int i = 0; i < list.size(); i++) {
                try {
                    CompoundTag t = list.getCompound(i);
                    AEKey key = AEKey.fromTagGeneric(RegistryAccess.EMPTY, t);
                    if (key != null) out.add(new GenericStack(key, t.getLong("#")));
                } catch (RuntimeException ignored) {
                    // skip the broken entry
                }
            }
            return out;
        }
    };
}
