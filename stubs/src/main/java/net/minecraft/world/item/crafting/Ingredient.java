// Stand-in for Minecraft's Ingredient: the item stacks one recipe slot accepts.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public final class Ingredient {
    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) {
        this.items = items;
    }

    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(stacks.clone());
    }

    public ItemStack[] getItems() {
        return items;
    }
}
