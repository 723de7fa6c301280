// Stand-in for Minecraft's Slot: one menu slot over a container index, at (x, y) in the screen.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public void setChanged() {
        container.setChanged();
    }

    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public ItemStack safeInsert(ItemStack stack) {
        return safeInsert(stack, stack.getCount());
    }

    /** Moves up to `increment` of `stack` in when allowed; returns what is left of it. */
    public ItemStack safeInsert(ItemStack stack, int increment) {
        if (stack.isEmpty() || !mayPlace(stack)) return stack;
        ItemStack cur = getItem();
        int n = Math.min(Math.min(increment, stack.getCount()), getMaxStackSize(stack) - cur.getCount());
        if (n <= 0) return stack;
        if (cur.isEmpty()) {
            setByPlayer(stack.split(n));
        } else if (ItemStack.isSameItemSameComponents(cur, stack)) {
            stack.shrink(n);
            cur.grow(n);
            setByPlayer(cur);
        }
        return stack;
    }
}
