// Stand-in for Minecraft's RegistryAccess: the registry context of a level or buffer (registries here are global).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
