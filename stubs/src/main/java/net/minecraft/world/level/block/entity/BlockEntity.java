// Stand-in for Minecraft's BlockEntity (with NeoForge's onLoad): data at a position, saved to / loaded from NBT.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private final BlockState blockState;
    protected Level level;
    private boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos;
        this.blockState = state;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    /**
     * Does nothing in this stub; in Minecraft it marks the chunk as unsaved so the change gets
     * written.
     */
    public void setChanged() {
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        remove = true;
    }

    public void clearRemoved() {
        remove = false;
    }

    /** NeoForge: called once the block entity is in the level (after its data was loaded). */
    public void onLoad() {
    }

    /** NeoForge: called when the chunk holding it unloads, before setRemoved. */
    public void onChunkUnloaded() {
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /** The saved data plus "id" (type key) and x / y / z. */
    public CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        tag.putString("id", String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type)));
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    public void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        // Only loadAdditional runs here; Minecraft also reads the saved components back into the
        // block entity.
        loadAdditional(tag, registries);
    }

    protected void collectImplicitComponents(DataComponentMap.Builder components) {
    }

    /** The components an item dropped for this block entity carries. */
    public DataComponentMap collectComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        collectImplicitComponents(builder);
        return builder.build();
    }
}
