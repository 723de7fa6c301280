// Stand-in for Minecraft's ShapelessRecipe: ingredients in any order -> a result (host-built).
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class ShapelessRecipe implements Recipe<Object> {
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    /**
     * Minecraft's constructor also takes a recipe group and a crafting book category; this one
     * takes neither.
     */
    public ShapelessRecipe(ItemStack result, NonNullList<Ingredient> ingredients) {
        this.result = result;
        this.ingredients = ingredients;
    }

    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }
}
