// Stand-in for Minecraft's MenuScreens: menu type -> screen factory; opens the screen for a client menu.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }

    /** Filled through NeoForge's RegisterMenuScreensEvent. */
    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        SCREENS.put(type, factory);
    }

    /** Makes `menu` the client player's open menu and shows the screen registered for `type` (none: no screen). */
    @SuppressWarnings("unchecked")
    public static void open(MenuType<?> type, AbstractContainerMenu menu, Inventory inventory, Component title) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.containerMenu = menu;
        }
        ScreenConstructor<AbstractContainerMenu, ?> factory = (ScreenConstructor<AbstractContainerMenu, ?>) SCREENS.get(type);
        if (factory != null) {
            mc.setScreen(factory.create(menu, inventory, title));
        }
    }
}
