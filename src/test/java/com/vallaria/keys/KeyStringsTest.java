/*
 * Registers one item and one fluid under the same id and checks that encodeKey writes each with
 * its own prefix ("item:", "fluid:"). The FE flux key gets a "type:" form followed by appflux:flux
 * and then appflux:fe.
 */
package com.vallaria.keys;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import com.glodblock.github.appflux.common.me.key.FluxKey;
import com.glodblock.github.appflux.common.me.key.type.EnergyType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
import org.junit.jupiter.api.Test;

class KeyStringsTest {
    @Test
    void prefixes() {
        // Both registries share this id, so only the prefix tells the two strings apart.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("ks", "thing");
        Item item = BuiltInRegistries.ITEM.register(id, new Item(new Item.Properties()));
        Fluid fluid = BuiltInRegistries.FLUID.register(id, new Fluid());
        assertEquals("item:ks:thing", KeyStrings.encodeKey(AEItemKey.of(item)));
        assertEquals("fluid:ks:thing", KeyStrings.encodeKey(AEFluidKey.of(fluid)));
        assertEquals("type:appflux:flux:appflux:fe", KeyStrings.encodeKey(FluxKey.of(EnergyType.FE)));
    }
}
