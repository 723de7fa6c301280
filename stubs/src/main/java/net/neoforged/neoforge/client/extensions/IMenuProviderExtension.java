// Stand-in for NeoForge's IMenuProviderExtension: extra data a menu provider sends to the client menu.
package net.neoforged.neoforge.client.extensions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface IMenuProviderExtension {
    default void writeClientSideData(AbstractContainerMenu menu, RegistryFriendlyByteBuf buffer) {}
}
