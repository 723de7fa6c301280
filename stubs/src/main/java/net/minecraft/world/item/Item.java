// Stand-in for Minecraft's Item: an item kind with stack size, crafting remainder, name and hover text.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Item {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public Item asItem() { return this; }
    public int getDefaultMaxStackSize() { return properties.maxStackSize; }
    public Item getCraftingRemainingItem() { return properties.craftRemainder; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        int maxStackSize = 64;
        Item craftRemainder;

        public Properties stacksTo(int n) {
            maxStackSize = n;
            return this;
        }

        public Properties craftRemainder(Item item) {
            craftRemainder = item;
            return this;
        }
    }

    /**
     * This stub's context declares no methods, while Minecraft's also gives registries, tick rate
     * and map data.
     */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }
}
