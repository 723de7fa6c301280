// Stand-in for Minecraft's AbstractContainerMenu: slots, the carried stack, clicks, shift-click moves and client sync.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    /** host: the client's copy of this server menu (set by ServerPlayer.openMenu); broadcastChanges fills it. */
    public AbstractContainerMenu clientMenu;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /** button 0 = left (whole stack), 1 = right (half / one). */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Any slot id outside the list, including the one for a click outside the window, does
        // nothing here; in Minecraft such a click drops the carried stack.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItemSameComponents(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                setCarried(slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2));
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
            } else if (slot.mayPlace(carried) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                ItemStack taken = slot.remove(inSlot.getCount());
                slot.setByPlayer(carried);
                setCarried(taken);
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
        slot.setChanged();
    }

    /** Merges into matching slots of [start, end), then the first empty slot that accepts; true when some moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            if (pass == 0 && stack.getMaxStackSize() <= 1) continue;
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack cur = slot.getItem();
                if (pass == 0 && !cur.isEmpty() && ItemStack.isSameItemSameComponents(cur, stack)) {
                    int n = Math.min(stack.getCount(), slot.getMaxStackSize(cur) - cur.getCount());
                    if (n > 0) {
                        stack.shrink(n);
                        cur.grow(n);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && cur.isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    slot.setChanged();
                    return true;
                }
            }
        }
        return moved;
    }

    /** Copies every slot's stack and the carried stack to the client menu. */
    public void broadcastChanges() {
        // Every slot is copied straight into the client menu in this stub, with no packets and no
        // check for changes; Minecraft sends only the slots and carried stack that changed since
        // the last sync.
        if (clientMenu == null) return;
        for (int i = 0; i < slots.size() && i < clientMenu.slots.size(); i++) {
            clientMenu.slots.get(i).set(slots.get(i).getItem().copy());
        }
        clientMenu.carried = carried.copy();
    }
}
