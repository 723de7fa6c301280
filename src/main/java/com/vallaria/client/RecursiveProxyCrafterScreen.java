/*
 * Draws the Recursive Proxy Crafter GUI with plain fills and text instead of a texture. Each
 * frame, render refreshes the button state, and super.render calls renderBg for the panel, pattern
 * grid, column panels and inventory slots, then renderLabels for the status and the three scrolled
 * lists. renderLabels rebuilds hoverEntries, which renderTooltip reads later in the same frame, so
 * the order inside render matters. mouseScrolled changes the per-column scroll offsets, and
 * renderColumn clamps them again every frame against the current list sizes. The replenish button
 * sends a container button click and is enabled only while the status is READY.
 */
package com.vallaria.client;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import com.vallaria.menu.RecursiveProxyCrafterMenu;
import com.vallaria.recursive.CycleSolver;
import com.vallaria.util.AmountFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;

/**
 * GUI for the Recursive Proxy Crafter.
 *
 * <p>Shows a pattern-slot grid sized by the menu layout and three columns listing
 * net outputs, net inputs and the seeds the cycle requires.</p>
 */
public class RecursiveProxyCrafterScreen extends AbstractContainerScreen<RecursiveProxyCrafterMenu> {

    /**
     * All colours are ARGB with alpha 0xFF, so the fills are opaque.
     */
    private static final int C_BORDER = 0xFF000000;
    private static final int C_PANEL = 0xFF3C3C3C;
    private static final int C_PANEL_DARK = 0xFF2B2B2B;
    private static final int C_SLOT_OUT = 0xFF8B8B8B;
    private static final int C_SLOT_IN = 0xFF1E1E1E;
    private static final int C_TEXT = 0xFFE0E0E0;
    private static final int C_TEXT_DIM = 0xFF9A9A9A;
    private static final int C_OUT = 0xFF7DCE82;
    private static final int C_IN = 0xFFE08080;
    private static final int C_SEED = 0xFFE0C060;
    private static final int C_COL_BG = 0xFF333333;
    private static final int C_TEAL = 0xFF00C0B4;
    private static final int C_TEAL_D = 0xFF006E68;

    /**
     * Layout values are pixels relative to the panel's top-left corner.
     */
    private static final int HEADER_Y = 26;
    private static final int LIST_Y = HEADER_Y + 12;
    private static final int LIST_BOTTOM = 148;
    private static final int ROW_H = 20;
    private static final int BUTTON_Y = 156;
    /**
     * (148 - 38) / 20 = 5, so each column shows at most five rows at once.
     */
    private static final int MAX_ROWS = (LIST_BOTTOM - LIST_Y) / ROW_H;

    /**
     * The layout is read once, and the panel width is derived from it.
     */
    private final RecursiveProxyCrafterMenu.GuiLayout layout;
    private Button replenishButton;
    /**
     * Each column's scroll value is the index of its first visible row, kept between 0 and size -
     * MAX_ROWS by clampScroll.
     */
    private int scrollOut;
    private int scrollIn;
    private int scrollSeed;
    /**
     * Rectangles are in panel-local coordinates; the list is cleared and refilled by renderLabels
     * on every frame.
     */
    private final List<HoverEntry> hoverEntries = new ArrayList<>();

    /**
     * The x and y edges are inclusive and the x + w and y + h edges are exclusive.
     */
    private record HoverEntry(int x, int y, int w, int h, Component tip) {
        boolean contains(int mx, int my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    public RecursiveProxyCrafterScreen(RecursiveProxyCrafterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.layout = menu.layout();
        // The width must be set before init, because the superclass uses imageWidth to centre the
        // panel and set leftPos.
        this.imageWidth = RecursiveProxyCrafterMenu.guiWidth(this.layout);
        this.imageHeight = RecursiveProxyCrafterMenu.GUI_HEIGHT;
        this.inventoryLabelY = 162;
        this.titleLabelY = 6;
        this.titleLabelX = 8;
        this.inventoryLabelX = 8;
    }

    @Override
    protected void init() {
        super.init();

        // The button sits under the outputs column and stretches to 8 px from the right edge, but
        // is never narrower than 80 px.
        int buttonX = this.leftPos + this.layout.colOutX();
        int buttonY = this.topPos + BUTTON_Y;
        int buttonW = Math.max(80, this.imageWidth - this.layout.colOutX() - 8);

        this.replenishButton = this.addRenderableWidget(
                Button.builder(
                                Component.translatable("gui.vallaria.proxy.replenish"),
                                button -> {
                                    // The click only sends the menu's button id, so the replenish
                                    // behaviour depends on how the server handles
                                    // REPLENISH_BUTTON_ID.
                                    if (this.minecraft != null && this.minecraft.getConnection() != null) {
                                        this.minecraft.getConnection().send(
                                                new ServerboundContainerButtonClickPacket(
                                                        this.menu.containerId,
                                                        RecursiveProxyCrafterMenu.REPLENISH_BUTTON_ID));
                                    }
                                })
                        .bounds(buttonX, buttonY, buttonW, 18)
                        .tooltip(Tooltip.create(Component.translatable("gui.vallaria.proxy.replenish.tooltip")))
                        .build());

        // Sets the active state at once, so the button cannot be clicked before the first frame is
        // drawn.
        this.updateButtonState();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Status can change whenever a snapshot arrives, so the button's active flag is recomputed
        // every frame.
        this.updateButtonState();
        super.render(graphics, mouseX, mouseY, partialTick);
        // Runs after super.render, so the hover rectangles that renderLabels just recorded are
        // current; the banner comes last and draws over everything.
        this.renderTooltip(graphics, mouseX, mouseY);
        this.renderRejectBanner(graphics);
    }

    /** Draws the pattern rejection warning above the GUI. */
    private void renderRejectBanner(GuiGraphics graphics) {
        int ord = this.menu.rejectOrdinal();
        // Zero or a negative ordinal means nothing was rejected; ordinals 1 to 4 have messages in
        // rejectText.
        if (ord <= 0) {
            return;
        }
        Component msg = rejectText(ord);
        int textWidth = this.font.width(msg);
        int pad = 10;
        // The box is 20 px wider than the text, with a minimum of 120 px; for example, text 150 px
        // wide gives a 170 px box.
        int boxW = Math.max(textWidth + pad * 2, 120);
        int boxH = 14;
        // Centred over the panel; a box wider than the panel is left-aligned with it instead.
        int x = this.leftPos + Math.max(0, (this.imageWidth - boxW) / 2);
        // The banner sits 4 px above the panel and is clamped to the top of the screen, where it
        // may overlap the panel.
        int y = Math.max(0, this.topPos - boxH - 4);
        graphics.fill(x, y, x + boxW, y + boxH, 0xE01A1218);
        // The four one-pixel fills form a red outline around the dark box.
        graphics.fill(x, y, x + boxW, y + 1, C_IN);
        graphics.fill(x, y + boxH - 1, x + boxW, y + boxH, C_IN);
        graphics.fill(x, y, x + 1, y + boxH, C_IN);
        graphics.fill(x + boxW - 1, y, x + boxW, y + boxH, C_IN);
        graphics.drawString(this.font, msg, x + (boxW - textWidth) / 2, y + 3, 0xFFFFC0C0, false);
    }

    @Override
    public void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // Slot items keep their normal tooltips; key rows drawn by this screen use
        // their own hover areas.
        if (this.menu.getCarried().isEmpty() && this.hoveredSlot != null && this.hoveredSlot.hasItem()) {
            ItemStack stack = this.hoveredSlot.getItem();
            if (!stack.isEmpty()) {
                graphics.renderTooltip(
                        this.font,
                        this.getTooltipFromContainerItem(stack),
                        stack.getTooltipImage(),
                        stack,
                        mouseX,
                        mouseY);
                return;
            }
        }

        // Hover rectangles are stored relative to the panel, so the mouse position is converted
        // before testing.
        int localMouseX = mouseX - this.leftPos;
        int localMouseY = mouseY - this.topPos;
        for (HoverEntry entry : this.hoverEntries) {
            if (entry.contains(localMouseX, localMouseY)) {
                graphics.renderTooltip(this.font, entry.tip, mouseX, mouseY);
                return;
            }
        }
        super.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int localMouseX = (int) mouseX - this.leftPos;
        int localMouseY = (int) mouseY - this.topPos;
        // Column scrolling is handled only in the list band, local y 32 to 154; anywhere else the
        // default scrolling applies.
        if (localMouseY < LIST_Y - 6 || localMouseY > BUTTON_Y - 2) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        // Each event moves one row, whatever the wheel delta; scrolling up (positive) moves toward
        // the top of the list.
        int direction = scrollY > 0 ? -1 : 1;
        // The hit area starts 4 px left of the column, matching the left edge drawn by
        // drawColumnPanel.
        if (localMouseX >= this.layout.colOutX() - 4 && localMouseX < this.layout.colOutX() + RecursiveProxyCrafterMenu.COL_WIDTH) {
            this.scrollOut = clampScroll(this.scrollOut + direction, this.menu.netOutputs().size());
            return true;
        }
        if (localMouseX >= this.layout.colInX() - 4 && localMouseX < this.layout.colInX() + RecursiveProxyCrafterMenu.COL_WIDTH) {
            this.scrollIn = clampScroll(this.scrollIn + direction, this.menu.netInputs().size());
            return true;
        }
        if (localMouseX >= this.layout.colSeedX() - 4 && localMouseX < this.layout.colSeedX() + RecursiveProxyCrafterMenu.COL_WIDTH) {
            this.scrollSeed = clampScroll(this.scrollSeed + direction, this.menu.seedEntries().size());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Clamps to the range 0 to size - MAX_ROWS; for example, size 8 allows 0 to 3, so a request of
     * 4 becomes 3, and any size of 5 or less pins the offset at 0.
     */
    private static int clampScroll(int requested, int size) {
        return Math.max(0, Math.min(requested, Math.max(0, size - MAX_ROWS)));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        int w = this.imageWidth;
        int h = this.imageHeight;

        // Draws a black border, the grey body, a darker title strip, and a teal underline at y +
        // 15.
        graphics.fill(x, y, x + w, y + h, C_BORDER);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, C_PANEL);
        graphics.fill(x + 2, y + 2, x + w - 2, y + 17, C_PANEL_DARK);
        graphics.fill(x + 4, y + 15, x + w - 4, y + 16, C_TEAL_D);
        // The brighter accent is a quarter of the width, limited to 8 to 28 px; for example, w =
        // 176 gives 44, which is cut to 28.
        graphics.fill(x + 4, y + 15, x + 4 + Math.min(28, Math.max(8, w / 4)), y + 16, C_TEAL);

        // Only slotCount slots are drawn, filled row by row, so the last row may be partial.
        drawSlotGrid(graphics, x + RecursiveProxyCrafterMenu.PATTERN_X, y + RecursiveProxyCrafterMenu.PATTERN_Y, this.layout.cols(), this.layout.rows(), this.layout.slotCount());

        drawColumnPanel(graphics, x + this.layout.colOutX(), C_OUT);
        drawColumnPanel(graphics, x + this.layout.colInX(), C_IN);
        drawColumnPanel(graphics, x + this.layout.colSeedX(), C_SEED);

        // Draws three 18 px-spaced inventory rows, and then the hotbar row at HOTBAR_Y.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < RecursiveProxyCrafterMenu.INV_COLS; col++) {
                drawSlot(graphics, x + RecursiveProxyCrafterMenu.inventorySlotX(0, col), y + RecursiveProxyCrafterMenu.INV_Y + row * 18);
            }
        }
        for (int col = 0; col < RecursiveProxyCrafterMenu.INV_COLS; col++) {
            drawSlot(graphics, x + RecursiveProxyCrafterMenu.inventorySlotX(0, col), y + RecursiveProxyCrafterMenu.HOTBAR_Y);
        }
    }

    /**
     * Unlike renderLabels, this works in screen coordinates, so topPos and leftPos are added here.
     */
    private void drawColumnPanel(GuiGraphics graphics, int colX, int headColor) {
        int top = this.topPos + HEADER_Y - 4;
        int bottom = this.topPos + LIST_BOTTOM + 2;
        int left = colX - 4;
        int right = colX + RecursiveProxyCrafterMenu.COL_WIDTH - 2;
        // The right edge is clipped to 3 px inside the panel; if the column starts past that edge,
        // nothing is drawn.
        right = Math.min(right, this.leftPos + this.imageWidth - 3);
        if (right <= left) {
            return;
        }
        graphics.fill(left, top, right, bottom, C_COL_BG);
        graphics.fill(left, top, right, top + 1, headColor);
        graphics.fill(left, top, left + 1, bottom, C_TEAL_D);
        graphics.fill(left, bottom - 1, right, bottom, 0xFF2A2A2A);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Cleared before any column or label adds an entry, so stale hover areas from the previous
        // frame never survive; drawing here uses panel-local coordinates.
        hoverEntries.clear();
        int localMouseX = mouseX - this.leftPos;
        int localMouseY = mouseY - this.topPos;
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, C_TEXT, false);

        CycleSolver.CraftStatus status = this.menu.status();
        Component statusComp;
        int statusColor;
        // Low power overrides every other status; READY with seeds missing shows the need-seeds
        // message; all other cases fall through to statusText.
        if (this.menu.powerWaiting()) {
            statusComp = Component.translatable("gui.vallaria.proxy.status.low_power");
            statusColor = C_SEED;
        } else if (status == CycleSolver.CraftStatus.READY && !this.menu.seedsReady()) {
            statusComp = Component.translatable("gui.vallaria.proxy.status.need_seeds");
            statusColor = C_SEED;
        } else {
            statusComp = statusText(status);
            // In this branch the colour is green for READY, dim for EMPTY, and red for any failure
            // status.
            statusColor = switch (status) {
                case READY -> this.menu.seedsReady() ? C_OUT : C_SEED;
                case EMPTY -> C_TEXT_DIM;
                default -> C_IN;
            };
        }
        int statusW = this.font.width(statusComp);
        // Right-aligned on the title line, ending 8 px from the panel's right edge.
        graphics.drawString(this.font, statusComp, this.imageWidth - 8 - statusW, this.titleLabelY, statusColor, false);

        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, C_TEXT_DIM, false);

        graphics.drawString(this.font, Component.translatable("gui.vallaria.proxy.pattern_slots"), 8, HEADER_Y - 2, C_TEXT, false);
        int tipX = 6;
        int tipY = HEADER_Y - 4;
        int tipW = 92;
        int tipH = 12;
        // The tooltip area for the pattern-slot label is added only while the mouse is inside its
        // 92x12 box.
        if (localMouseX >= tipX && localMouseX < tipX + tipW && localMouseY >= tipY && localMouseY < tipY + tipH) {
            hoverEntries.add(new HoverEntry(tipX, tipY, tipW - 2, tipH, Component.translatable("gui.vallaria.proxy.pattern_slots.tooltip")));
        }

        // Columns list their contents only when the status is READY; otherwise each column shows
        // the empty text.
        boolean ready = status == CycleSolver.CraftStatus.READY;
        // Each setter stores the clamped offset back, so a list that shrank after a snapshot
        // cannot leave its offset past the end. The seeds column passes null entries and reads
        // seedEntries itself.
        renderColumn(graphics, localMouseX, localMouseY, this.layout.colOutX(), Component.translatable("gui.vallaria.proxy.net_out"), C_OUT, this.menu.netOutputs(), false, ready, scrollOut, value -> scrollOut = value);
        renderColumn(graphics, localMouseX, localMouseY, this.layout.colInX(), Component.translatable("gui.vallaria.proxy.net_in"), C_IN, this.menu.netInputs(), false, ready, scrollIn, value -> this.scrollIn = value);
        renderColumn(graphics, localMouseX, localMouseY, this.layout.colSeedX(), Component.translatable("gui.vallaria.proxy.seeds"), C_SEED, null, true, ready, scrollSeed, value -> this.scrollSeed = value);
    }

    private void renderColumn(
            GuiGraphics graphics,
            int mouseX,
            int mouseY,
            int colX,
            Component title,
            int headColor,
            List<RecursiveProxyCrafterMenu.IoEntry> entries,
            boolean isSeeds,
            boolean ready,
            int initialScroll,
            IntConsumer setScroll) {
        graphics.drawString(this.font, title, colX, HEADER_Y - 1, headColor, false);

        int y = LIST_Y;
        int nameWidth = 40;

        if (!ready) {
            graphics.drawString(this.font, Component.translatable("gui.vallaria.proxy.status.empty"), colX, y, C_TEXT_DIM, false);
            return;
        }

        if (isSeeds) {
            List<RecursiveProxyCrafterMenu.SeedEntry> seeds = this.menu.seedEntries();
            if (seeds.isEmpty()) {
                graphics.drawString(this.font, Component.translatable("gui.vallaria.proxy.no_seeds_needed"), colX, y, C_TEXT_DIM, false);
                return;
            }
            // The clamped offset is written back before drawing, so the scrollbar and the rows use
            // the same value.
            int initScroll = clampScroll(initialScroll, seeds.size());
            setScroll.accept(initScroll);
            drawScrollbar(graphics, colX, seeds.size(), initScroll);
            int shown = 0;
            // Draws at most MAX_ROWS rows starting at the offset; for example, 8 seeds with scroll
            // 3 show indices 3 to 7.
            for (int i = initScroll; i < seeds.size() && shown < MAX_ROWS; i++, shown++) {
                RecursiveProxyCrafterMenu.SeedEntry seed = seeds.get(i);
                // Starts as raw have/required counts, and is reformatted in bucket units for keys
                // that AmountFormat reports as using them.
                String amountStr = seed.have() + "/" + seed.required();
                if (AmountFormat.usesBucketUnits(seed.key())) {
                    amountStr = AmountFormat.format(true, seed.have()) + "/"
                            + AmountFormat.format(true, seed.required());
                }
                Component tip = seed.key().getDisplayName().copy().append(Component.literal("  " + amountStr));
                drawEntryRow(graphics, mouseX, mouseY, colX, y, seed.key(), amountStr,
                        seed.satisfied() ? C_OUT : C_SEED,
                        tip, nameWidth);
                y += ROW_H;
            }
            return;
        }

        // A null or empty list shows the no-external message instead of rows.
        if (entries == null || entries.isEmpty()) {
            graphics.drawString(this.font, Component.translatable("gui.vallaria.proxy.no_external"), colX, y, C_TEXT_DIM, false);
            return;
        }
        int initScroll = clampScroll(initialScroll, entries.size());
        setScroll.accept(initScroll);
        drawScrollbar(graphics, colX, entries.size(), initScroll);
        int shown = 0;
        for (int i = initScroll; i < entries.size() && shown < MAX_ROWS; i++, shown++) {
            RecursiveProxyCrafterMenu.IoEntry entry = entries.get(i);
            String basicAmount = AmountFormat.format(entry.key(), entry.amount());
            Component tip = entry.key().getDisplayName().copy().append(Component.literal("  " + basicAmount));
            // Input and output rows colour their amount with the column's header colour.
            drawEntryRow(graphics, mouseX, mouseY, colX, y, entry.key(), basicAmount, headColor, tip, nameWidth);
            y += ROW_H;
        }
    }

    private void drawScrollbar(GuiGraphics graphics, int colX, int total, int scroll) {
        // The scrollbar appears only when the entries do not all fit.
        if (total <= MAX_ROWS) {
            return;
        }
        int sbX = colX + RecursiveProxyCrafterMenu.COL_WIDTH - 6;
        int sbY = LIST_Y;
        // The track is 5 * 20 - 2 = 98 px tall, 3 px wide, and 6 px in from the column's right
        // end.
        int sbH = MAX_ROWS * ROW_H - 2;
        graphics.fill(sbX, sbY, sbX + 3, sbY + sbH, 0xFF2A2A2A);
        int maxScroll = total - MAX_ROWS;
        // The thumb is proportional to the visible share, with a minimum of 8 px; for example, 10
        // entries give 98 * 5 / 10 = 49.
        int thumbH = Math.max(8, sbH * MAX_ROWS / Math.max(1, total));
        // Uses long arithmetic for the product. Scroll 0 puts the thumb at the top, and scroll ==
        // maxScroll puts it at the bottom; with 10 entries and scroll 5 it is offset 49 px.
        int thumbY = sbY + (int) ((long) (sbH - thumbH) * scroll / Math.max(1, maxScroll));
        graphics.fill(sbX, thumbY, sbX + 3, thumbY + thumbH, C_TEAL);
    }

    private void drawEntryRow(
            GuiGraphics graphics,
            int mouseX,
            int mouseY,
            int x,
            int y,
            AEKey key,
            String amount,
            int amountColor,
            Component tip,
            int nameWidth) {
        int tipW = 54;
        int tipH = 18;
        // The hover box is 54x18 px, starting 1 px above and left of the icon, and is registered
        // only for columns starting at x 62 or more.
        if (x >= 62 && mouseX >= x - 1 && mouseX < x - 1 + tipW && mouseY >= y - 1 && mouseY < y + ROW_H - 3) {
            hoverEntries.add(new HoverEntry(x - 1, y - 1, tipW, tipH, tip));
        }

        // A dark square backs the icon so that transparent or missing icons still show a slot.
        graphics.fill(x, y, x + 16, y + 16, C_SLOT_IN);
        // Items render as a one-item stack and fluids as a tinted sprite. Other key types use
        // their display stack, or a hash-coloured square if that stack is empty, air, or throws.
        if (key instanceof AEItemKey ik) {
            graphics.renderItem(ik.toStack(1), x, y);
        } else if (key instanceof AEFluidKey fk) {
            drawFluidIcon(graphics, fk, x, y);
        } else {
            try {
                ItemStack wrapped = key.wrapForDisplayOrFilter();
                if (wrapped != null && !wrapped.isEmpty() && wrapped.getItem() != Items.AIR) {
                    graphics.renderItem(wrapped, x, y);
                } else {
                    graphics.fill(x + 1, y + 1, x + 15, y + 15, colorFromKey(key));
                }
            } catch (Throwable ignored) {
                graphics.fill(x + 1, y + 1, x + 15, y + 15, colorFromKey(key));
            }
        }

        int textX = x + 18;
        String name = truncateToWidth(key.getDisplayName().getString(), nameWidth);
        graphics.drawString(this.font, name, textX, y, C_TEXT, false);
        graphics.drawString(this.font, amount, textX, y + 9, amountColor, false);
    }

    private static void drawFluidIcon(GuiGraphics graphics, AEFluidKey key, int x, int y) {
        try {
            Fluid fluid = key.getFluid();
            // A null fluid gets a fixed blue square; a missing texture or any exception falls back
            // to the key's hash colour.
            if (fluid == null) {
                graphics.fill(x + 1, y + 1, x + 15, y + 15, 0xFF3A6EA5);
                return;
            }
            IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fluid);
            ResourceLocation tex = ext.getStillTexture();
            if (tex == null) {
                graphics.fill(x + 1, y + 1, x + 15, y + 15, colorFromKey(key));
                return;
            }
            // Looks up the fluid's still texture in the block atlas so that it can be drawn as a
            // 16x16 sprite.
            TextureAtlasSprite sprite =
                Minecraft.getInstance()
                    .getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                    .apply(tex);
            int tint = ext.getTintColor();
            float r = ((tint >> 16) & 0xFF) / 255.0F;
            float g = ((tint >> 8) & 0xFF) / 255.0F;
            float b = (tint & 0xFF) / 255.0F;
            float a = ((tint >>> 24) & 0xFF) / 255.0F;
            // A tint with zero alpha bits is drawn fully opaque, so a tint given only as RGB still
            // shows.
            if (a <= 0) {
                a = 1.0F;
            }
            graphics.blit(x, y, 0, 16, 16, sprite, r, g, b, a);
        } catch (Throwable ignored) {
            graphics.fill(x + 1, y + 1, x + 15, y + 15, colorFromKey(key));
        }
    }

    /**
     * The colour is derived from the hash of the key's id string, so the same id always gets the
     * same colour. Red, green and blue take the hash divided by 1, 31 and 97, then use the
     * absolute value mod 180 plus 40.
     */
    private static int colorFromKey(AEKey key) {
        try {
            int h = key.getId().toString().hashCode();
            int r = 40 + (Math.abs(h) % 180);
            int g = 40 + (Math.abs(h / 31) % 180);
            int b = 40 + (Math.abs(h / 97) % 180);
            return 0xFF000000 | (r << 16) | (g << 8) | b;
        } catch (Throwable ignored) {
            return 0xFF3A6EA5;
        }
    }

    /**
     * Each slot is an 18 px light square with a 16 px dark inner square.
     */
    private static void drawSlot(GuiGraphics graphics, int x, int y) {
        graphics.fill(x, y, x + 18, y + 18, C_SLOT_OUT);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, C_SLOT_IN);
    }

    /**
     * Stops as soon as count slots are placed, even partway through a row.
     */
    private static void drawSlotGrid(GuiGraphics graphics, int x, int y, int cols, int rows, int count) {
        int placed = 0;
        for (int row = 0; row < rows && placed < count; row++) {
            for (int col = 0; col < cols && placed < count; col++, placed++) {
                drawSlot(graphics, x + col * 18, y + row * 18);
            }
        }
    }

    /**
     * Text that fits is returned unchanged. Otherwise characters are added one by one while prefix
     * plus the next character fits within spareWidth minus the ellipsis width, and then "..." is
     * appended. If the ellipsis alone uses the whole width, only "..." is returned.
     */
    private String truncateToWidth(String text, int spareWidth) {
        if (this.font.width(text) <= spareWidth) {
            return text;
        }
        String ellipsis = "...";
        int limit = spareWidth - this.font.width(ellipsis);
        if (limit <= 0) {
            return ellipsis;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (this.font.width(out.toString() + c) > limit) {
                break;
            }
            out.append(c);
        }
        return out.append(ellipsis).toString();
    }

    /**
     * Ordinals 1 to 4 map to rejection messages. Any other value gives an empty component, so an
     * unknown positive ordinal draws an empty banner.
     */
    private static Component rejectText(int ordinal) {
        return switch (ordinal) {
            case 1 -> Component.translatable("gui.vallaria.proxy.reject.not_pattern");
            case 2 -> Component.translatable("gui.vallaria.proxy.reject.invalid_io");
            case 3 -> Component.translatable("gui.vallaria.proxy.reject.multiple_cycles");
            case 4 -> Component.translatable("gui.vallaria.proxy.reject.cycle_locked");
            default -> Component.empty();
        };
    }

    /**
     * A switch expression over the enum with no default, so it must cover every CraftStatus
     * constant to compile.
     */
    private static Component statusText(CycleSolver.CraftStatus status) {
        return switch (status) {
            case READY -> Component.translatable("gui.vallaria.proxy.status.ready");
            case EMPTY -> Component.translatable("gui.vallaria.proxy.status.empty");
            case SOLVING -> Component.translatable("gui.vallaria.proxy.status.solving");
            case NO_CYCLE -> Component.translatable("gui.vallaria.proxy.status.no_cycle");
            case MULTIPLE_CYCLES -> Component.translatable("gui.vallaria.proxy.status.multiple");
            case NOT_PRODUCTIVE -> Component.translatable("gui.vallaria.proxy.status.not_productive");
        };
    }

    /**
     * The button is null until init runs, and is active only while the status is READY.
     */
    private void updateButtonState() {
        if (this.replenishButton != null) {
            this.replenishButton.active = this.menu.status() == CycleSolver.CraftStatus.READY;
        }
    }
}
