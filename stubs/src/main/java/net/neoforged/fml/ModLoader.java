// Stand-in for FML's mod loading: builds the mod bus, constructs the mod and posts its lifecycle events.
package net.neoforged.fml;

import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private ModLoader() {}

    /** host: loads the mod class as NeoForge would; configs come from runDir/config/<modid>-common.toml. */
    public static ModContainer load(Class<?> modClass, Path runDir) throws Exception {
        String modId = modClass.getAnnotation(Mod.class).value();
        IEventBus bus = BusBuilder.builder().build();
        ModContainer container = new ModContainer();
        ModList.get().mods.add(modId);
        // Only a constructor taking exactly (IEventBus, ModContainer) is found here; NeoForge also
        // accepts constructors with other combinations of these parameters.
        modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, container);

        ModConfigSpec common = container.getConfig(ModConfig.Type.COMMON);
        Path file = runDir.resolve("config").resolve(modId + "-common.toml");
        // The config is read only when the file already exists, and none is written; NeoForge
        // creates the file with default values when it is missing.
        if (common != null && Files.exists(file)) {
            common.load(file);
        }

        // Only these events are posted, once each and in this fixed order; NeoForge posts further
        // lifecycle events and a RegisterEvent for every registry.
        bus.post(new RegisterEvent(Registries.DATA_COMPONENT_TYPE));
        bus.post(new RegisterEvent(Registries.BLOCK));
        bus.post(new RegisterEvent(Registries.ITEM));
        bus.post(new RegisterEvent(Registries.BLOCK_ENTITY_TYPE));
        bus.post(new RegisterEvent(Registries.MENU));
        bus.post(new RegisterEvent(Registries.CREATIVE_MODE_TAB));
        bus.post(new RegisterPayloadHandlersEvent());
        bus.post(new RegisterCapabilitiesEvent());
        if (FMLEnvironment.dist.isClient()) {
            bus.post(new RegisterMenuScreensEvent());
        }
        bus.post(new FMLCommonSetupEvent());
        return container;
    }
}
