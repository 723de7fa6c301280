// Stand-in for Minecraft's Block: a registered block with one default state, its item and its name key.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    private final BlockState defaultState = new BlockState(this);

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** The registered BlockItem placing this block, else air. */
    public Item asItem() {
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem bi && bi.getBlock() == this) return item;
        }
        return Items.AIR;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        // A '/' in the path is kept here, whereas Minecraft turns it into '.'.
        return "block." + id.getNamespace() + "." + id.getPath();
    }
}
