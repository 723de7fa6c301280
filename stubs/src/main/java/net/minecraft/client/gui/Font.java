// Stand-in for Minecraft's Font: fixed 6 px per character, 9 px lines (GuiGraphics draws the same way).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public int width(String text) {
        return text.length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
