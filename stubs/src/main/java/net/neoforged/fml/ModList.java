// Stand-in for FML's ModList: answers for the loaded mod and the mods the host says are loaded.
package net.neoforged.fml;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    final Set<String> mods = new HashSet<>();
    private final Set<String> others = new HashSet<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return mods.contains(modId) || others.contains(modId); }

    /** host: the other mods present in this run (e.g. "appflux", "guideme"). */
    public static void setLoadedMods(Collection<String> ids) {
        INSTANCE.others.clear();
        INSTANCE.others.addAll(ids);
    }
}
