// Stand-in for Minecraft's ByteBufCodecs: stream codecs for plain values and lists.
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<FriendlyByteBuf, Boolean> BOOL = StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<FriendlyByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);

    static <B extends FriendlyByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> StreamCodec.of((b, list) -> {
            b.writeVarInt(list.size());
            for (V v : list) codec.encode(b, v);
        }, b -> {
            int n = b.readVarInt();
            List<V> out = new ArrayList<>(n);
            for (int i = 0; i < n; i++) out.add(codec.decode(b));
            return out;
        });
    }
}
