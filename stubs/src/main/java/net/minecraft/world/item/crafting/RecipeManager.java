// Stand-in for Minecraft's RecipeManager: the world's recipes (the host fills them).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public Collection<RecipeHolder<?>> getRecipes() {
        return List.copyOf(recipes);
    }

    /** host: sets the recipe list. */
    public void replaceRecipes(Iterable<RecipeHolder<?>> newRecipes) {
        recipes.clear();
        newRecipes.forEach(recipes::add);
    }
}
