// Stand-in for Minecraft's Style: a text style, here only its colour (RGB, or null for the default).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color) {
    public static final Style EMPTY = new Style(null);

    public Integer getColor() { return color; }

    public Style applyFormat(ChatFormatting f) { return new Style(f.getColor()); }
}
