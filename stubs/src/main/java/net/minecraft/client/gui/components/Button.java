// Stand-in for Minecraft's Button: a clickable box with a label and an optional tooltip.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button {
    public int x, y, width, height;
    public boolean active = true;
    public boolean visible = true;
    private final Component message;
    private final OnPress onPress;
    private final Tooltip tooltip;

    public interface OnPress {
        void onPress(Button button);
    }

    protected Button(Builder b) {
        message = b.message;
        onPress = b.onPress;
        tooltip = b.tooltip;
        x = b.x;
        y = b.y;
        width = b.width;
        height = b.height;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public boolean isMouseOver(double mx, double my) {
        return visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        if (!visible) {
            return;
        }
        boolean hovered = isMouseOver(mx, my);
        // The frame and face are flat fills, where the real button draws its sprite texture.
        g.fill(x, y, x + width, y + height, hovered && active ? 0xFFFFFFFF : 0xFF000000);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, !active ? 0xFF333333 : hovered ? 0xFF7B8CC4 : 0xFF6F6F6F);
        var font = Minecraft.getInstance().font;
        // A label wider than the button is centred and may spill over its edges. The real widget
        // scrolls such text instead.
        g.drawString(font, message, x + (width - font.width(message)) / 2, y + (height - 8) / 2,
                active ? 0xFFFFFF : 0xA0A0A0, true);
        if (hovered && tooltip != null) {
            g.setTooltipForNextFrame(List.of(tooltip.message), mx, my);
        }
    }

    /** Left click on an active button runs its action. */
    public boolean mouseClicked(double mx, double my, int button) {
        if (active && button == 0 && isMouseOver(mx, my)) {
            // No click sound plays here, unlike the real button.
            onPress.onPress(this);
            return true;
        }
        return false;
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x, y, width = 150, height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder tooltip(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Button build() {
            return new Button(this);
        }
    }
}
