// Stand-in for FML's ModContainer: the mod's id, its event bus and its registered configs.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus bus;
    final Map<ModConfig.Type, ModConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId, IEventBus bus) {
        this.modId = modId;
        this.bus = bus;
    }

    public String getModId() { return modId; }

    public IEventBus getEventBus() { return bus; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { configs.put(type, spec); }

    public ModConfigSpec getConfig(ModConfig.Type type) { return configs.get(type); }
}
