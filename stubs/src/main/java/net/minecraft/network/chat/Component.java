// Stand-in for Minecraft's Component: chat text (literal or translated through Language) with a style and appended parts.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent empty() { return literal(""); }

    /** This part's own text, without the appended parts. */
    String getContentsString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    default String getString() {
        StringBuilder sb = new StringBuilder(getContentsString());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }
}
