/*
 * Substring tests on key fingerprint text that spot virtual or nanite entries, plus a pass-through
 * normalize and a describe that encodes the stack's key.
 */
package com.vallaria.recursive;

import appeng.api.stacks.GenericStack;

import com.vallaria.keys.KeyStrings;

public final class VirtualItemHelper {
    private VirtualItemHelper() {}

    public static GenericStack normalize(GenericStack stack) {
        // Returns the same stack unchanged.
        return stack;
    }

    /**
     * Broader than containsVirtualMarker: it also matches "nanites" or ":virtual" anywhere. A null
     * fingerprint gives false.
     */
    public static boolean isVirtualOrNanite(String fingerprint) {
        return containsVirtualMarker(fingerprint)
                || (fingerprint != null && (fingerprint.contains("nanites") || fingerprint.contains(":virtual")));
    }

    public static boolean containsVirtualMarker(String fingerprint) {
        return fingerprint != null
                && (fingerprint.contains("virtual_item_provider") || fingerprint.contains("gtmthings:virtual"));
    }

    public static String describe(GenericStack stack) {
        // The stack must not be null.
        return KeyStrings.encodeKey(stack.what());
    }
}
