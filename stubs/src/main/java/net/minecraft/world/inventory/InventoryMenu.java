// Stand-in for Minecraft's InventoryMenu: only the block atlas location.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

public class InventoryMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
}
