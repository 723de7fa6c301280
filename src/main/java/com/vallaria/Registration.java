/*
 * Declares the mod's deferred registries with one crafter block, its block entity type, block
 * item, menu type and creative tab, and attaches them to the mod event bus in register. Entries
 * that depend on earlier entries call get() inside their suppliers, so those lookups resolve only
 * when the game fires the matching registry event. registerPayloads separately declares one
 * server-to-client snapshot payload and hands it to the client handler.
 */
package com.vallaria;

import com.vallaria.block.RecursiveProxyCrafterBlock;
import com.vallaria.blockentity.RecursiveProxyCrafterBlockEntity;
import com.vallaria.client.ClientProxySnapshotHandler;
import com.vallaria.menu.RecursiveProxyCrafterMenu;
import com.vallaria.net.RecursiveProxySnapshotPayload;
import com.vallaria.recursive.RegistrationHolder;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 本模组的方块、方块实体、物品、菜单、创造模式物品栏以及网络载荷的注册。
 */
public final class Registration {
    /**
     * Each DeferredRegister only collects entries; none of them reaches the game registries until
     * register(modBus) attaches it to the mod bus.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks(VallaRia.MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, VallaRia.MODID);
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(VallaRia.MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, VallaRia.MODID);
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, VallaRia.MODID);

    /**
     * strength(2.2F, 11.0F) sets a destroy time of 2.2 and an explosion resistance of 11.0. The id
     * "recursive_proxy_crafter" is reused for the block entity type, item and menu, each in a
     * different registry.
     */
    public static final DeferredBlock<RecursiveProxyCrafterBlock> RECURSIVE_PROXY_BLOCK =
            BLOCKS.register("recursive_proxy_crafter", () -> new RecursiveProxyCrafterBlock(
                    BlockBehaviour.Properties.of().strength(2.2F, 11.0F)
            ));

    /**
     * RECURSIVE_PROXY_BLOCK.get() sits inside the supplier, so it runs during block-entity
     * registration, after the block is registered, rather than when this class loads. Passing null
     * to build means no data-fixer type is attached.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RecursiveProxyCrafterBlockEntity>>
            RECURSIVE_PROXY_BE = BLOCK_ENTITIES.register(
                    "recursive_proxy_crafter",
                    () -> BlockEntityType.Builder.of(
                            RecursiveProxyCrafterBlockEntity::new,
                            RECURSIVE_PROXY_BLOCK.get()
                    ).build(null)
            );

    public static final DeferredItem<BlockItem> RECURSIVE_PROXY_ITEM =
            ITEMS.register("recursive_proxy_crafter",
                    () -> new BlockItem(RECURSIVE_PROXY_BLOCK.get(), new Item.Properties()));

    /**
     * IMenuTypeExtension.create builds a menu type whose client factory also receives the extra
     * buffer the server writes when opening the menu, so RecursiveProxyCrafterMenu::new must
     * accept that buffer argument.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RecursiveProxyCrafterMenu>>
            RECURSIVE_PROXY_MENU = MENUS.register(
                    "recursive_proxy_crafter",
                    () -> IMenuTypeExtension.create(RecursiveProxyCrafterMenu::new)
            );

    /**
     * The tab is registered under the mod id itself, and both its icon and its only listed item
     * are the crafter block item, looked up lazily when the tab is built.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CREATIVE_TAB =
            CREATIVE_TABS.register(
                    VallaRia.MODID,
                    () -> CreativeModeTab.builder()
                            .title(Component.translatable("itemGroup.vallaria"))
                            .icon(() -> new ItemStack(RECURSIVE_PROXY_ITEM.get()))
                            .displayItems((params, output) ->
                                    output.accept(new ItemStack(RECURSIVE_PROXY_ITEM.get())))
                            .build()
            );

    private Registration() {
    }

    /**
     * Must be called from the mod constructor, before registry events fire, or none of the entries
     * above would be created.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ITEMS.register(modBus);
        MENUS.register(modBus);
        CREATIVE_TABS.register(modBus);
        RegistrationHolder.register(modBus);
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The version string "1" is compared between client and server during connection
        // negotiation, so sides using different values cannot agree on this payload.
        event.registrar("1")
                .playToClient(
                        RecursiveProxySnapshotPayload.TYPE,
                        RecursiveProxySnapshotPayload.STREAM_CODEC,
                        (payload, ctx) -> {
                            // Dedicated servers skip this payload; only the client handles it.
                            if (FMLEnvironment.dist.isDedicatedServer()) {
                                return;
                            }
                            // On a physical client, the decoded snapshot and its network context
                            // go to the client-side handler.
                            ClientProxySnapshotHandler.handle(payload, ctx);
                        }
                );
    }
}
