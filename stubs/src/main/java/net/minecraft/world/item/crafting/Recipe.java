// Stand-in for Minecraft's Recipe: ingredients and result of a world recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public interface Recipe<I> {
    NonNullList<Ingredient> getIngredients();

    ItemStack getResultItem(HolderLookup.Provider registries);
}
