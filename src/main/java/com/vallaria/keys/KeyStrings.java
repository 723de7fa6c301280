package com.vallaria.keys;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

/**
 * Builds a string identifier for an AE2 key from its type and id.
 */
public final class KeyStrings {

    private KeyStrings() {
    }

    /**
     * Items and fluids get short prefixes. Any other type embeds its type id, so keys of different
     * types with the same id encode differently.
     */
    public static String encodeKey(AEKey key) {
        AEKeyType type = key.getType();
        String typePrefix;
        if (type.equals(AEKeyType.items())) {
            typePrefix = "item:";
        } else if (type.equals(AEKeyType.fluids())) {
            typePrefix = "fluid:";
        } else {
            typePrefix = "type:" + type.getId() + ":";
        }
        return typePrefix + key.getId();
    }

}
