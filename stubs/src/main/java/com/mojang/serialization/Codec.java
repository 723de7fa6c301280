// Stand-in for Mojang DataFixerUpper's Codec: turns values into NBT tags and back (throws on bad input).
package com.mojang.serialization;

import java.util.*;
import java.util.function.Function;
import net.minecraft.nbt.*;

public interface Codec<A> {
    Codec<Boolean> BOOL = of(b -> new ByteTag((byte) (b ? 1 : 0)), t -> ((NumericTag) t).getAsByte() != 0);
    Codec<String> STRING = of(StringTag::new, t -> ((StringTag) t).value());

    /**
     * Encoding returns the tag directly, and decoding throws on bad input, such as a wrong tag
     * type or a missing field. The real Codec works through DynamicOps and reports failures in a
     * DataResult instead.
     */
    Tag encode(A value);

    A decode(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            public Tag encode(A value) { return encoder.apply(value); }
            public A decode(Tag tag) { return decoder.apply(tag); }
        };
    }

    default <B> Codec<B> xmap(Function<A, B> to, Function<B, A> from) {
        return of(b -> encode(from.apply(b)), t -> to.apply(decode(t)));
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((a, map) -> map.put(name, encode(a)), map -> {
            if (!map.contains(name)) throw new IllegalArgumentException("No key " + name + " in " + map);
            return decode(map.get(name));
        });
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.of((a, map) -> a.ifPresent(v -> map.put(name, encode(v))),
                map -> map.contains(name) ? Optional.of(decode(map.get(name))) : Optional.empty());
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }
}
