/*
 * Checks that items and null keys print as "×" plus the raw count, while fluids print in buckets,
 * that is the count over 1000 with trailing zeros dropped. For example, 1500 gives "1.5B", 1 gives
 * "0.001B" and 0 gives "0B".
 */
package com.vallaria.util;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
import org.junit.jupiter.api.Test;

class AmountFormatTest {
    @Test
    void itemsAndNullCountPlainly() {
        AEItemKey item = AEItemKey.of(new Item(new Item.Properties()));
        assertEquals("×1500", AmountFormat.format(item, 1500));
        assertEquals("×3", AmountFormat.format((GenericStack) null, 3));
        assertEquals("×3", AmountFormat.format((appeng.api.stacks.AEKey) null, 3));
    }

    @Test
    void fluidsInBuckets() {
        AEFluidKey water = AEFluidKey.of(new Fluid());
        assertTrue(AmountFormat.usesBucketUnits(water));
        assertEquals("2B", AmountFormat.format(water, 2000));
        // The stack's own amount of 1 is ignored; the 1500 passed in is what gets formatted.
        assertEquals("1.5B", AmountFormat.format(new GenericStack(water, 1), 1500));
        // The boolean overload forces bucket units without any key.
        assertEquals("0.001B", AmountFormat.format(true, 1));
        assertEquals("1.25B", AmountFormat.format(true, 1250));
        assertEquals("0B", AmountFormat.format(true, 0));
    }
}
