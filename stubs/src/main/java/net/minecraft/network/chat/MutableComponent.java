// Stand-in for Minecraft's MutableComponent: the one Component kind here; translation happens when read.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public Style getStyle() { return style; }
    public List<Component> getSiblings() { return siblings; }

    public String getContentsString() {
        if (key == null) return text;
        String pattern = Language.getInstance().getOrDefault(key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        try {
            // String.format accepts every Java format specifier, while Minecraft's own translation
            // parser accepts only %s, numbered %n$s and %%.
            return String.format(pattern, shown);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(String s) { return append(Component.literal(s)); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public MutableComponent setStyle(Style s) {
        style = s;
        return this;
    }

    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args).setStyle(style);
        c.siblings.addAll(siblings);
        return c;
    }

    public String toString() { return getString(); }
}
