// Stand-in for Minecraft's StreamCodec: writes a value to a byte buffer and reads it back.
package net.minecraft.network.codec;

import com.mojang.datafixers.util.*;
import java.util.function.*;

@SuppressWarnings("unchecked")
public interface StreamCodec<B, V> {
    void encode(B buf, V value);

    V decode(B buf);

    static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            public void encode(B buf, V value) { encoder.accept(buf, value); }
            public V decode(B buf) { return decoder.apply(buf); }
        };
    }

    static <B, V> StreamCodec<B, V> ofMember(BiConsumer<V, B> encoder, Function<B, V> decoder) {
        return of((b, v) -> encoder.accept(v, b), decoder);
    }

    interface CodecOperation<B, S, T> {
        StreamCodec<B, T> apply(StreamCodec<B, S> codec);
    }

    default <O> StreamCodec<B, O> apply(CodecOperation<B, V, O> op) {
        return op.apply(this);
    }

    default <O> StreamCodec<B, O> map(Function<V, O> to, Function<O, V> from) {
        return of((b, o) -> encode(b, from.apply(o)), b -> to.apply(decode(b)));
    }

    /** Fields are (codec, getter) pairs, written in order; make builds the value from the decoded fields. */
    private static <B, C> StreamCodec<B, C> fields(Function<Object[], C> make, Object... pairs) {
        return of((b, c) -> {
            for (int i = 0; i < pairs.length; i += 2)
                ((StreamCodec<B, Object>) pairs[i]).encode(b, ((Function<C, Object>) pairs[i + 1]).apply(c));
        }, b -> {
            Object[] v = new Object[pairs.length / 2];
            for (int i = 0; i < v.length; i++) v[i] = ((StreamCodec<B, Object>) pairs[2 * i]).decode(b);
            return make.apply(v);
        });
    }

    /**
     * This stub has composite overloads for one to five fields only, while Minecraft's StreamCodec
     * offers overloads for more fields.
     */
    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, Function<T1, C> f) {
        return fields(v -> f.apply((T1) v[0]), c1, g1);
    }

    static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2, BiFunction<T1, T2, C> f) {
        return fields(v -> f.apply((T1) v[0], (T2) v[1]), c1, g1, c2, g2);
    }

    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3,
            Function3<T1, T2, T3, C> f) {
        return fields(v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2]), c1, g1, c2, g2, c3, g3);
    }

    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3,
            StreamCodec<? super B, T4> c4, Function<C, T4> g4, Function4<T1, T2, T3, T4, C> f) {
        return fields(v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]), c1, g1, c2, g2, c3, g3, c4, g4);
    }

    static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3,
            StreamCodec<? super B, T4> c4, Function<C, T4> g4, StreamCodec<? super B, T5> c5, Function<C, T5> g5,
            Function5<T1, T2, T3, T4, T5, C> f) {
        return fields(v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]), c1, g1, c2, g2, c3, g3, c4, g4, c5, g5);
    }
}
