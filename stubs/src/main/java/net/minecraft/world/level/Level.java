// Stand-in for Minecraft's Level: block states and block entities by position, game time, recipes, capabilities.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level {
    public final boolean isClientSide;
    protected final Map<BlockPos, BlockState> states = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected long gameTime;
    private final RecipeManager recipeManager = new RecipeManager();

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** null where there is no block. */
    public BlockState getBlockState(BlockPos pos) {
        return states.get(pos);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public abstract MinecraftServer getServer();

    /** NeoForge: the capability the block entity at pos offers (through RegisterCapabilitiesEvent), or null. */
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockEntity(pos), context);
    }
}
