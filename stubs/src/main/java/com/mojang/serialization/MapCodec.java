// Stand-in for Mojang DataFixerUpper's MapCodec: reads and writes a value as entries of a CompoundTag.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

public interface MapCodec<A> {
    /**
     * Entries go straight into a CompoundTag. The real MapCodec writes through DynamicOps and a
     * RecordBuilder and returns a DataResult.
     */
    void encode(A value, CompoundTag into);

    A decode(CompoundTag from);

    static <A> MapCodec<A> of(BiConsumer<A, CompoundTag> encoder, Function<CompoundTag, A> decoder) {
        return new MapCodec<>() {
            public void encode(A value, CompoundTag into) { encoder.accept(value, into); }
            public A decode(CompoundTag from) { return decoder.apply(from); }
        };
    }

    default <B> MapCodec<B> xmap(Function<A, B> to, Function<B, A> from) {
        return of((b, map) -> encode(from.apply(b), map), map -> to.apply(decode(map)));
    }

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    default Codec<A> codec() {
        return Codec.of(a -> {
            CompoundTag t = new CompoundTag();
            encode(a, t);
            return t;
        }, t -> decode((CompoundTag) t));
    }
}
