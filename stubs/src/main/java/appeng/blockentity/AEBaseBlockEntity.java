// Stand-in for AE2's AEBaseBlockEntity: runs onReady when loaded into a level and loadTag when data is loaded.
package appeng.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AEBaseBlockEntity extends BlockEntity {
    public AEBaseBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // onReady runs at once on load in this stub; AE2 defers it to the block entity's first
        // server tick.
        onReady();
    }

    public void onReady() {
    }

    @Override
    public void loadAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.loadAdditional(data, registries);
        loadTag(data, registries);
    }

    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
    }

    protected Item getItemFromBlockEntity() {
        return getBlockState().getBlock().asItem();
    }
}
