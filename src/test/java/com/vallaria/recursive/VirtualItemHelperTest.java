/*
 * Checks that containsVirtualMarker matches only the narrower ids, while isVirtualOrNanite also
 * accepts plain "virtual" and "nanites" paths, with null false for both. It also checks that
 * describe prints a stack's encoded key string.
 */
package com.vallaria.recursive;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.stacks.GenericStack;
import com.glodblock.github.appflux.common.me.key.FluxKey;
import com.glodblock.github.appflux.common.me.key.type.EnergyType;
import org.junit.jupiter.api.Test;

class VirtualItemHelperTest {
    @Test
    void markers() {
        assertTrue(VirtualItemHelper.containsVirtualMarker("item:m:virtual_item_provider"));
        assertTrue(VirtualItemHelper.containsVirtualMarker("item:gtmthings:virtual_x"));
        // A bare "virtual" path is expected to miss the marker check but still pass
        // isVirtualOrNanite.
        assertFalse(VirtualItemHelper.containsVirtualMarker("item:m:virtual"));
        assertFalse(VirtualItemHelper.containsVirtualMarker(null));
        assertTrue(VirtualItemHelper.isVirtualOrNanite("item:m:virtual"));
        assertTrue(VirtualItemHelper.isVirtualOrNanite("item:m:nanites"));
        assertTrue(VirtualItemHelper.isVirtualOrNanite("item:gtmthings:virtual_x"));
        assertFalse(VirtualItemHelper.isVirtualOrNanite("item:m:plain"));
        assertFalse(VirtualItemHelper.isVirtualOrNanite(null));
    }

    @Test
    void describeUsesKeyString() {
        // The amount of 1 does not appear; only the encoded key is expected.
        assertEquals("type:appflux:flux:appflux:fe", VirtualItemHelper.describe(new GenericStack(FluxKey.of(EnergyType.FE), 1)));
    }
}
