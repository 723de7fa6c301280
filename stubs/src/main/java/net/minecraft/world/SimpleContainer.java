// Stand-in for Minecraft's SimpleContainer: a fixed array of item stacks.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    protected final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public boolean isEmpty() {
        return Arrays.stream(items).allMatch(ItemStack::isEmpty);
    }

    /**
     * An index outside the array throws here, whereas Minecraft's SimpleContainer returns the
     * empty stack.
     */
    public ItemStack getItem(int index) {
        return items[index];
    }

    public ItemStack removeItem(int index, int amount) {
        ItemStack out = items[index].split(amount);
        if (items[index].isEmpty()) items[index] = ItemStack.EMPTY;
        return out;
    }

    public ItemStack removeItemNoUpdate(int index) {
        ItemStack out = items[index];
        items[index] = ItemStack.EMPTY;
        return out;
    }

    /**
     * The stack is stored as given: it is not capped to the container's maximum stack size, and no
     * change is signalled, unlike Minecraft's setItem.
     */
    public void setItem(int index, ItemStack stack) {
        items[index] = stack;
    }

    /**
     * Does nothing here, while Minecraft's SimpleContainer notifies its listeners.
     */
    public void setChanged() {
    }

    public boolean stillValid(Player player) {
        return true;
    }

    public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
    }
}
