/*
 * Builds a static table that lists, for each recipe in the level's recipe manager, the ingredients
 * whose crafting remainder is the same item, counted once per ingredient slot. warmUp rebuilds the
 * whole table. lookup builds it lazily the first time it finds the table empty and otherwise only
 * reads it. Recipes without such an ingredient get no entry.
 */
package com.vallaria.recursive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

/**
 * 催化剂查表: 配方 id -> 原样返还的原料(合成剩余物与原料相同), 按原料槽计数。
 */
public final class CatalystLookup {
    private static final Map<String, Map<String, Long>> TABLE = new ConcurrentHashMap<>();

    private CatalystLookup() {
    }

    public static void warmUp(Level level) {
        Map<String, Map<String, Long>> built = new LinkedHashMap<>();
        for (RecipeHolder<?> holder : level.getRecipeManager().getRecipes()) {
            Map<String, Long> catalysts = new LinkedHashMap<>();
            for (Ingredient ingredient : holder.value().getIngredients()) {
                ItemStack[] items = ingredient.getItems();
                if (items.length == 0) continue;
                ItemStack remainder = items[0].getCraftingRemainingItem();
                // Only the first listed item of each ingredient is tested; for example, an item X
                // whose remainder is X, used in two slots, gives X=2.
                if (!remainder.isEmpty() && remainder.getItem() == items[0].getItem()) {
                    catalysts.merge(PatternVerifier.idOf(items[0]), 1L, Long::sum);
                }
            }
            if (!catalysts.isEmpty()) built.put(holder.id().toString(), Map.copyOf(catalysts));
        }
        // The new table is built in a local map first, so an exception during the recipe scan
        // leaves the previous table in place.
        TABLE.clear();
        TABLE.putAll(built);
    }

    /** 该配方的催化剂(KeyStrings id -> 数量); 表空时先预热; 无则空表。 */
    public static Map<String, Long> lookup(String recipeId, Level level) {
        if (TABLE.isEmpty()) warmUp(level);
        return TABLE.getOrDefault(recipeId, Map.of());
    }
}
