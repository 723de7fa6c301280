/*
 * Immutable recipe list; List.copyOf detaches it from the caller's list and throws on a null
 * element.
 */
package app.recipe;

import java.util.List;

public final class LoopGroup {
    private final List<Recipe> recipes;

    public LoopGroup(List<Recipe> recipes) {
        this.recipes = List.copyOf(recipes);
    }

    public List<Recipe> getRecipes() {
        return this.recipes;
    }
}
