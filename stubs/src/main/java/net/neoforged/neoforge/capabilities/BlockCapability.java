// Stand-in for NeoForge's BlockCapability: a named capability with its block entity providers.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Unlike NeoForge, which hands back the one existing capability for a name, each create call
 * builds a new instance. Lookups here consult only providers keyed by block entity type.
 */
public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    final Map<BlockEntityType<?>, ICapabilityProvider<BlockEntity, C, T>> providers = new HashMap<>();

    private BlockCapability(ResourceLocation name) { this.name = name; }

    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return new BlockCapability<>(name);
    }

    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return new BlockCapability<>(name);
    }

    public ResourceLocation name() { return name; }

    /** host (Level.getCapability): the provider registered for the block entity's type, or null. */
    public T getCapability(Level level, BlockPos pos, BlockEntity blockEntity, C context) {
        if (blockEntity == null) return null;
        ICapabilityProvider<BlockEntity, C, T> p = providers.get(blockEntity.getType());
        return p == null ? null : p.getCapability(blockEntity, context);
    }
}
