// Stand-in for FML's ModContainer: the mod's registered configs.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    final Map<ModConfig.Type, ModConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    /**
     * Keeps only the spec, one per type; FML also sets up a config file for it.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { configs.put(type, spec); }

    public ModConfigSpec getConfig(ModConfig.Type type) { return configs.get(type); }
}
