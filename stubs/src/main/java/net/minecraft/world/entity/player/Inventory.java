// Stand-in for Minecraft's Inventory: the player's 36 slots (0-8 hotbar).
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public final Player player;

    public Inventory(Player player) {
        super(36);
        this.player = player;
    }

    /** Merges into matching stacks, then the first empty slot; false when some is left over. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
                ItemStack cur = items[i];
                if (pass == 0 && !cur.isEmpty() && ItemStack.isSameItemSameComponents(cur, stack)) {
                    int n = Math.min(stack.getCount(), cur.getMaxStackSize() - cur.getCount());
                    if (n > 0) {
                        cur.grow(n);
                        stack.shrink(n);
                    }
                } else if (pass == 1 && cur.isEmpty()) {
                    items[i] = stack.split(Math.min(stack.getCount(), stack.getMaxStackSize()));
                }
            }
        }
        return stack.isEmpty();
    }
}
