// Stand-in for Minecraft's Language: en_us translations read (Gson) from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    private Language() {
        try {
            ClassLoader cl = Language.class.getClassLoader();
            Enumeration<URL> roots = cl.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.openConnection() instanceof JarURLConnection jar) {
                    JarFile file = jar.getJarFile();
                    file.stream().filter(e -> e.getName().matches("assets/[^/]+/lang/en_us\\.json")).forEach(e -> {
                        try (InputStream in = file.getInputStream(e)) {
                            read(in);
                        } catch (Exception ex) {
                            throw new IllegalStateException(ex);
                        }
                    });
                } else {
                    try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                        for (Path p : (Iterable<Path>) dirs::iterator) {
                            Path lang = p.resolve("lang/en_us.json");
                            if (Files.exists(lang)) try (InputStream in = Files.newInputStream(lang)) {
                                read(in);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any unreadable or malformed file fails the whole load here, where the game logs it
            // and goes on.
            throw new IllegalStateException("Cannot load language files", e);
        }
    }

    private void read(InputStream in) {
        // Values are stored as written, while the real loader rewrites %d and %f placeholders to
        // %s. When a key appears in several files, the last file read wins.
        JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                .entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
    }

    public String getOrDefault(String key) { return table.getOrDefault(key, key); }
}
