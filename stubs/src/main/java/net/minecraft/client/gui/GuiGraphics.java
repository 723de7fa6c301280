// Stand-in for Minecraft's GuiGraphics: draws into a BufferedImage (ARGB) with java.awt; records the drawn text.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public final BufferedImage image;
    /** host: every string drawn, in order. */
    public final List<String> drawnText = new ArrayList<>();
    private final Graphics2D g;
    private final int width, height;
    private int dx, dy;
    private List<Component> deferredTooltip;
    private int tipX, tipY;

    /** host: a GUI of width x height units, drawn at `scale` pixels per unit. */
    public GuiGraphics(int width, int height, int scale) {
        this.width = width;
        this.height = height;
        image = new BufferedImage(width * scale, height * scale, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.scale(scale, scale);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
    }

    /** Shifts later drawing by (x, y) (the game's pose translate). */
    public void translate(int x, int y) {
        dx += x;
        dy += y;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2) + dx, Math.min(y1, y2) + dy, Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        drawnText.add(text);
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        if (shadow) {
            text(text, x + 1, y + 1, (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2));
        }
        text(text, x, y, color);
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        // Only the top-level style colour is used, and sibling parts and formatting like bold are
        // not styled separately. The real game renders each styled part with its own style.
        Integer styled = text.getStyle().getColor();
        return drawString(font, text.getString(), x, y, styled != null ? 0xFF000000 | styled : color, shadow);
    }

    private void text(String s, int x, int y, int color) {
        g.setColor(new Color(color, true));
        // Characters are placed a fixed 6 units apart in a monospaced AWT font, unlike the game
        // font, which has its own width for each glyph.
        for (int i = 0; i < s.length(); i++) {
            g.drawString(String.valueOf(s.charAt(i)), x + dx + i * 6, y + dy + 7);
        }
    }

    /** A 16x16 square coloured from the item's id, with the id's first letter. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        String id = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        int h = id.hashCode();
        fill(x, y, x + 16, y + 16, 0xFF000000 | (h & 0x7F7F7F) + 0x404040);
        String path = id.substring(id.indexOf(':') + 1);
        text(path.isEmpty() ? "?" : path.substring(0, 1).toUpperCase(), x + 5, y + 4, 0xFFFFFFFF);
    }

    /** Item count in the bottom-right corner when above one. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count is drawn here. The real method also draws the durability bar and the
        // cooldown overlay.
        if (stack.getCount() > 1) {
            String n = String.valueOf(stack.getCount());
            drawString(font, n, x + 17 - font.width(n), y + 9, 0xFFFFFF, true);
        }
    }

    /** A flat rect: the sprite's colour (from its name) times the tint. */
    public void blit(int x, int y, int z, int w, int h, TextureAtlasSprite sprite, float r, float gr, float b, float a) {
        int c = sprite.name().hashCode() | 0xA0A0A0;
        fill(x, y, x + w, y + h, (int) (a * 255) << 24 | (int) (((c >> 16) & 0xFF) * r) << 16
                | (int) (((c >> 8) & 0xFF) * gr) << 8 | (int) ((c & 0xFF) * b));
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<?> image, ItemStack stack, int x, int y) {
        // The tooltip image and the stack are ignored, so only the text lines appear.
        renderComponentTooltip(font, lines, x, y);
    }

    public void renderTooltip(Font font, Component line, int x, int y) {
        renderComponentTooltip(font, List.of(line), x, y);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        if (lines.isEmpty()) {
            return;
        }
        int w = 0;
        for (Component line : lines) {
            w = Math.max(w, font.width(line));
        }
        int h = lines.size() * 10 - 1;
        // The box is clamped inside the screen. The real positioner moves an overflowing tooltip
        // to the left of the cursor instead (x - 24 - width).
        int left = Math.max(4, Math.min(x + 12, width - w - 4)) - dx;
        int top = Math.max(4, Math.min(y - 12, height - h - 4)) - dy;
        fill(left - 3, top - 3, left + w + 3, top + h + 3, 0xF0100010);
        fill(left - 3, top - 3, left + w + 3, top - 2, 0xFF5000FF);
        fill(left - 3, top + h + 2, left + w + 3, top + h + 3, 0xFF28007F);
        for (Component line : lines) {
            drawString(font, line, left, top, 0xFFFFFFFF, true);
            top += 10;
        }
    }

    /** Kept for drawing after everything else (widget tooltips). */
    public void setTooltipForNextFrame(List<Component> lines, int x, int y) {
        deferredTooltip = lines;
        tipX = x;
        tipY = y;
    }

    /** host: draws the deferred tooltip, if any. */
    public void flush(Font font) {
        if (deferredTooltip != null) {
            dx = dy = 0;
            renderComponentTooltip(font, deferredTooltip, tipX, tipY);
            deferredTooltip = null;
        }
    }
}
