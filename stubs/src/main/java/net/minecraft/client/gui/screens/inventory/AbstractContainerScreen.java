// Stand-in for Minecraft's AbstractContainerScreen: centred panel, slots with items, labels, hover and slot clicks.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8, titleLabelY = 6;
    protected int inventoryLabelX = 8, inventoryLabelY = imageHeight - 94;
    protected int leftPos, topPos;
    protected Slot hoveredSlot;
    /** host: shift held for the next slot click (quick move). */
    public boolean shiftDown;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        // A literal, where the real screen uses the player inventory's translated display name.
        this.playerInventoryTitle = Component.literal("Inventory");
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // The carried stack is never drawn at the mouse here, unlike the real screen.
        hoveredSlot = slotAt(mouseX, mouseY);
        g.translate(leftPos, topPos);
        for (Slot slot : menu.slots) {
            g.renderItem(slot.getItem(), slot.x, slot.y);
            g.renderItemDecorations(font, slot.getItem(), slot.x, slot.y);
        }
        if (hoveredSlot != null) {
            g.fill(hoveredSlot.x, hoveredSlot.y, hoveredSlot.x + 16, hoveredSlot.y + 16, 0x80FFFFFF);
        }
        renderLabels(g, mouseX, mouseY);
        g.translate(-leftPos, -topPos);
    }

    protected abstract void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem()) {
            ItemStack stack = hoveredSlot.getItem();
            g.renderTooltip(font, getTooltipFromContainerItem(stack), stack.getTooltipImage(), stack, mouseX, mouseY);
        }
    }

    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        // Always uses the empty context and the normal flag. The real screen passes the level and
        // switches to advanced tooltips from the options.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player, TooltipFlag.NORMAL);
    }

    private Slot slotAt(double mx, double my) {
        for (Slot slot : menu.slots) {
            double x = mx - leftPos - slot.x, y = my - topPos - slot.y;
            // Any slot whose 18 by 18 area contains the point matches. The real screen also skips
            // slots that are not active.
            if (x >= -1 && x < 17 && y >= -1 && y < 17) {
                return slot;
            }
        }
        return null;
    }

    /** Widgets first; then a click on a slot goes to the server menu (shiftDown: quick move). */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        Slot slot = slotAt(mouseX, mouseY);
        if (slot == null) {
            return false;
        }
        // Only PICKUP and QUICK_MOVE clicks exist here, sent straight to the server menu. There is
        // no throwing outside the panel, no drag, double or middle click, and no client-side
        // prediction.
        minecraft.getConnection().clickSlot(menu.containerId, slot.index, button,
                shiftDown ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        return true;
    }
}
