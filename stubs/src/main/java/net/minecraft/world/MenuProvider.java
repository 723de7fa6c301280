// Stand-in for Minecraft's MenuProvider (with NeoForge's extension): makes the server menu and names it.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.client.extensions.IMenuProviderExtension;

public interface MenuProvider extends IMenuProviderExtension {
    AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);

    Component getDisplayName();
}
