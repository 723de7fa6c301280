// Stand-in for NeoForge's ModConfigSpec: typed values with defaults, read from a small TOML subset.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Values are read once from a small hand-parsed TOML subset, not through a full TOML reader, and
 * nothing is ever written back. Corrected or missing values therefore never reach the file, as
 * they do in NeoForge.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    /** host: reads the TOML file; keys missing or invalid keep their defaults. */
    public void load(Path file) throws IOException {
        Map<String, Object> read = new Toml(Files.readString(file)).parse();
        for (ConfigValue<?> v : values) v.set(read.get(v.path));
    }

    public static class ConfigValue<T> {
        final String path;
        private final T def;
        private final Function<Object, T> check;
        private volatile T value;

        ConfigValue(String path, T def, Function<Object, T> check) {
            this.path = path;
            this.def = def;
            this.check = check;
        }

        void set(Object raw) { value = raw == null ? null : check.apply(raw); }

        /**
         * Falls back to the default when nothing was loaded, where NeoForge throws if the config
         * is not yet loaded.
         */
        public T get() { return value != null ? value : def; }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String p, double d, Function<Object, Double> c) { super(p, d, c); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String p, int d, Function<Object, Integer> c) { super(p, d, c); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String p, boolean d, Function<Object, Boolean> c) { super(p, d, c); }
    }

    public static class Builder {
        private final List<String> prefix = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String section) { prefix.add(section); return this; }

        public Builder pop() { prefix.remove(prefix.size() - 1); return this; }

        /**
         * Comments are discarded here, while NeoForge writes them above the value in the saved
         * file.
         */
        public Builder comment(String... lines) { return this; }

        private <V extends ConfigValue<?>> V add(V v) { values.add(v); return v; }

        private String path(String key) {
            return prefix.isEmpty() ? key : String.join(".", prefix) + "." + key;
        }

        // out-of-range numbers are clamped, wrong types fall back to the default
        public DoubleValue defineInRange(String key, double def, double min, double max) {
            return add(new DoubleValue(path(key), def,
                    o -> o instanceof Number n ? Math.max(min, Math.min(max, n.doubleValue())) : null));
        }

        public IntValue defineInRange(String key, int def, int min, int max) {
            return add(new IntValue(path(key), def,
                    o -> o instanceof Number n ? (int) Math.max(min, Math.min(max, n.longValue())) : null));
        }

        public BooleanValue define(String key, boolean def) {
            return add(new BooleanValue(path(key), def, o -> o instanceof Boolean b ? b : null));
        }

        // invalid elements are dropped
        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String key, List<? extends T> def,
                                                                       Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path(key), def,
                    o -> o instanceof List<?> l ? (List<? extends T>) l.stream().filter(elementValidator).toList() : null));
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }
    }

    /** TOML subset: [a.b] headers, key = number | true/false | "string" | [values], # comments. */
    private static final class Toml {
        /**
         * Single-quoted strings, multiline strings and inline tables are not handled as full TOML
         * would handle them.
         */
        private final String s;
        private int i;

        Toml(String s) { this.s = s; }

        Map<String, Object> parse() {
            Map<String, Object> out = new HashMap<>();
            String section = "";
            while (skip(true) < s.length()) {
                if (s.charAt(i) == '[') {
                    int end = s.indexOf(']', i);
                    section = s.substring(i + 1, end).trim() + ".";
                    i = end + 1;
                } else {
                    String key = s.charAt(i) == '"' ? string() : token();
                    skip(false);
                    i++; // '='
                    skip(false);
                    out.put(section + key.trim(), value());
                }
            }
            return out;
        }

        private int skip(boolean newlines) {
            while (i < s.length()) {
                char c = s.charAt(i);
                if (c == '#') {
                    while (i < s.length() && s.charAt(i) != '\n') i++;
                } else if (c == ' ' || c == '\t' || c == '\r' || (newlines && c == '\n')) {
                    i++;
                } else {
                    break;
                }
            }
            return i;
        }

        private Object value() {
            char c = s.charAt(i);
            if (c == '"') return string();
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                while (skip(true) < s.length() && s.charAt(i) != ']') {
                    if (s.charAt(i) == ',') i++;
                    else list.add(value());
                }
                i++;
                return list;
            }
            String t = token().replace("_", "");
            if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
            try {
                return t.matches("[+-]?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
            } catch (NumberFormatException e) {
                return t;
            }
        }

        private String token() {
            int start = i;
            while (i < s.length() && ",]=#\n\r \t".indexOf(s.charAt(i)) < 0) i++;
            if (i == start && i < s.length()) i++; // stray character: step over it
            return s.substring(start, i);
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            for (i++; s.charAt(i) != '"'; i++) {
                char c = s.charAt(i);
                if (c == '\\') {
                    c = s.charAt(++i);
                    c = c == 'n' ? '\n' : c == 't' ? '\t' : c;
                }
                b.append(c);
            }
            i++;
            return b.toString();
        }
    }
}
