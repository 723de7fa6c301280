// Stand-in for Mojang DataFixerUpper's RecordCodecBuilder: builds a record codec from up to 5 named fields.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.*;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.BiFunction;
import java.util.function.Function;

@SuppressWarnings("unchecked")
public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    /**
     * Offers group for one to five fields only, while the real Instance accepts up to sixteen.
     */
    public static final class Instance<O> {
        public <A> P1<O, A> group(RecordCodecBuilder<O, A> a) { return new P1<>(a); }
        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) { return new P2<>(a, b); }
        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
            return new P3<>(a, b, c);
        }
        public <A, B, C, D> P4<O, A, B, C, D> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
            return new P4<>(a, b, c, d);
        }
        public <A, B, C, D, E> P5<O, A, B, C, D, E> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e) {
            return new P5<>(a, b, c, d, e);
        }
    }

    @SafeVarargs
    static <O> Codec<O> build(Function<Object[], O> make, RecordCodecBuilder<O, ?>... fields) {
        return MapCodec.<O>of((o, map) -> {
            for (RecordCodecBuilder<O, ?> f : fields) ((MapCodec<Object>) f.field).encode(f.getter.apply(o), map);
        }, map -> {
            Object[] v = new Object[fields.length];
            // Fields are decoded in group order, and the first failing field throws at once. The
            // real builder gathers the errors in a DataResult.
            for (int i = 0; i < v.length; i++) v[i] = fields[i].field.decode(map);
            return make.apply(v);
        }).codec();
    }

    public record P1<O, A>(RecordCodecBuilder<O, A> a) {
        /**
         * The Instance argument is ignored here and only fixes the type. The real apply builds the
         * codec through that instance.
         */
        public Codec<O> apply(Instance<O> i, Function<A, O> f) { return build(v -> f.apply((A) v[0]), a); }
    }

    public record P2<O, A, B>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
        public Codec<O> apply(Instance<O> i, BiFunction<A, B, O> f) { return build(v -> f.apply((A) v[0], (B) v[1]), a, b); }
    }

    public record P3<O, A, B, C>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
        public Codec<O> apply(Instance<O> i, Function3<A, B, C, O> f) {
            return build(v -> f.apply((A) v[0], (B) v[1], (C) v[2]), a, b, c);
        }
    }

    public record P4<O, A, B, C, D>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
            RecordCodecBuilder<O, D> d) {
        public Codec<O> apply(Instance<O> i, Function4<A, B, C, D, O> f) {
            return build(v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3]), a, b, c, d);
        }
    }

    public record P5<O, A, B, C, D, E>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
            RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e) {
        public Codec<O> apply(Instance<O> i, Function5<A, B, C, D, E, O> f) {
            return build(v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4]), a, b, c, d, e);
        }
    }
}
