/*
 * Gets, sets and removes the recursive pattern data component on item stacks. A null or empty
 * stack turns each call into a no-op, and any exception from component access is swallowed.
 */
package com.vallaria.recursive;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Reads and writes {@link RecursivePatternData} on item stacks. */
public final class PatternDataAccess {
    private PatternDataAccess() {
    }

    @Nullable
    public static RecursivePatternData get(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        // Any throwable from the lookup is reported the same way as an absent component: as null.
        try {
            return stack.get(RegistrationHolder.RECURSIVE_PATTERN_DATA.get());
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static void set(ItemStack stack, @Nullable RecursivePatternData data) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        try {
            // Null data removes the component rather than storing null; clear relies on this.
            if (data == null) {
                stack.remove(RegistrationHolder.RECURSIVE_PATTERN_DATA.get());
            } else {
                stack.set(RegistrationHolder.RECURSIVE_PATTERN_DATA.get(), data);
            }
        } catch (Throwable ignored) {
            // Leave the item untouched if component access is unavailable.
        }
    }

    public static void clear(ItemStack stack) {
        set(stack, null);
    }
}
