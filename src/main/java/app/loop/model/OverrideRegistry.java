/*
 * Singleton with two parts: a set of enabled loop names and an ordered list of LoopRule modifiers.
 * applyModifiers passes each recipe to the first rule whose matches accepts the recipe's id or its
 * LoopRule.keyOf signature. It collects the results into a new LoopGroup. isEnabled combines a
 * declared default with the name set.
 */
package app.loop.model;

import app.recipe.LoopGroup;
import app.recipe.Recipe;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OverrideRegistry {
    private static final OverrideRegistry instance = new OverrideRegistry();

    private final Set<String> names = ConcurrentHashMap.newKeySet();
    /**
     * CopyOnWriteArrayList lets applyModifiers iterate a snapshot while other threads add or clear
     * rules, without ConcurrentModificationException.
     */
    private final List<LoopRule> modifiers = new CopyOnWriteArrayList<>();

    public static OverrideRegistry getInstance() {
        return instance;
    }

    public void addName(String name) {
        // Null and blank names are ignored.
        if (name == null || name.isBlank()) {
            return;
        }
        names.add(name);
    }

    public void removeName(String name) {
        if (name != null) {
            names.remove(name);
        }
    }

    public boolean containsName(String name) {
        return name != null && names.contains(name);
    }

    public Set<String> getNames() {
        // Returns an immutable snapshot, not a view of the live set.
        return Set.copyOf(names);
    }

    public void addModifier(LoopRule rule) {
        if (rule != null) {
            modifiers.add(rule);
        }
    }

    public void clearModifiers() {
        modifiers.clear();
    }

    public void clearAll() {
        names.clear();
        modifiers.clear();
    }

    public List<LoopRule> getModifiers() {
        return List.copyOf(modifiers);
    }

    public LoopGroup applyModifiers(LoopGroup group) {
        // With no modifiers the same group instance is returned. Otherwise a new LoopGroup is
        // built even if no rule matched.
        if (group == null || modifiers.isEmpty()) {
            return group;
        }
        List<Recipe> out = new ArrayList<>(group.getRecipes().size());

        for (Recipe r : group.getRecipes()) {
            Recipe replaced = null;

            // The signature is computed once per recipe and compared against each rule's product
            // key.
            String rk = LoopRule.keyOf(r);

            // first matching rule wins
            for (LoopRule m : modifiers) {
                if (m.matches(r.getId(), rk)) {
                    replaced = m.applyTo(r);
                    break;
                }
            }
            out.add(replaced != null ? replaced : r);
        }
        return new LoopGroup(out);
    }

    public boolean isEnabled(String loopId, boolean declaredDefault) {
        // Names can only turn a loop on: a true default wins whatever the set holds.
        return declaredDefault || this.containsName(loopId);
    }
}
