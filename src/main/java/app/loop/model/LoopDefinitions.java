/*
 * Process-wide static registry that indexes LoopDefinition instances in two concurrent maps, one
 * by loop id and one by product key. register and unregister keep the two indexes in step. The
 * find methods, categoriesOf and containsCategory read them; categoriesOf and containsCategory go
 * through the product index only.
 */
package app.loop.model;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LoopDefinitions {
    private static final ConcurrentHashMap<String, LoopDefinition> byProduct =
            new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, LoopDefinition> byId =
            new ConcurrentHashMap<>();

    private LoopDefinitions() {
    }

    public static void register(LoopDefinition definition) {
        // A definition with an empty product key is dropped silently and is not indexed by id
        // either.
        if (definition == null || definition.getProductKey() == null
                || definition.getProductKey().isEmpty()) {
            return;
        }
        LoopDefinition old = byId.put(definition.getLoopId(), definition);
        // The two-argument remove drops the product entry only if it still points at the replaced
        // definition, so a product key now owned by another definition is kept.
        if (old != null) byProduct.remove(old.getProductKey(), old);
        byProduct.put(definition.getProductKey(), definition);
    }

    public static void unregister(String loopId) {
        LoopDefinition removed = byId.remove(loopId);
        if (removed == null) return;
        // The same conditional remove as in register keeps a product key that a different
        // definition has since claimed.
        byProduct.remove(removed.getProductKey(), removed);
    }

    public static LoopDefinition findByProduct(String productKey) {
        return productKey == null ? null : byProduct.get(productKey);
    }

    public static LoopDefinition findById(String loopId) {
        return loopId == null ? null : byId.get(loopId);
    }

    public static boolean containsCategory(String category) {
        if (category == null) return false;
        // Only definitions reachable by product key are checked, so a definition whose key was
        // taken over by another is not consulted.
        for (LoopDefinition d : byProduct.values()) {
            if (d.hasCategory(category)) return true;
        }
        return false;
    }

    public static Collection<LoopDefinition> all() {
        // This is the live values view of the id map, so later register or clear calls show
        // through it.
        return byId.values();
    }

    public static void clearAll() {
        byId.clear();
        byProduct.clear();
    }

    public static Map<String, Long> categoriesOf(String productKey) {
        LoopDefinition d = findByProduct(productKey);
        // An unknown or null product key yields an empty map, not null.
        return d == null ? Map.of() : d.getCategories();
    }
}
