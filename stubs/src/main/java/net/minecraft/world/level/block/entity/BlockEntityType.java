// Stand-in for Minecraft's BlockEntityType: a registered block entity kind with its factory.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    private final BlockEntitySupplier<? extends T> factory;

    private BlockEntityType(BlockEntitySupplier<? extends T> factory) {
        this.factory = factory;
    }

    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;

        private Builder(BlockEntitySupplier<? extends T> factory) {
            this.factory = factory;
        }

        /** blocks: the blocks that carry it (not checked here). */
        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            // The blocks are dropped in this stub; Minecraft keeps them, and isValid accepts only
            // states of those blocks.
            return new Builder<>(factory);
        }

        /** dataFixerType: unused (the mod passes null). */
        public BlockEntityType<T> build(Object dataFixerType) {
            return new BlockEntityType<>(factory);
        }
    }
}
