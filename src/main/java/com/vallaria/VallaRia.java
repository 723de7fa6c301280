/*
 * Serves as the mod entry point, constructed once by the loader. The constructor registers the
 * config, routes watchdog warnings to this logger, sets up the registries and an AE2 pattern
 * decoder, and adds mod-bus listeners for payloads, capabilities, common setup and, on clients
 * only, screens. The @SubscribeEvent methods then receive server-start and player-login events
 * from the game bus.
 */
package com.vallaria;

import app.core.safety.watchdog.WatchdogLogging;

import appeng.api.AECapabilities;
import appeng.api.crafting.PatternDetailsHelper;

import com.vallaria.blockentity.RecursiveProxyCrafterBlockEntity;
import com.vallaria.client.RecursiveProxyCrafterScreen;
import com.vallaria.compat.GuideCompat;
import com.vallaria.recursive.RecursivePatternDecoder;
import com.mojang.logging.LogUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod(VallaRia.MODID)
public class VallaRia {
    public static final String MODID = "vallaria";
    public static final Logger LOGGER = LogUtils.getLogger();

    public VallaRia(IEventBus modEventBus, ModContainer modContainer) {
        // Registering the config also clears VallaRiaConfig's parsed extra-cost cache, so the next
        // read re-parses the list against this spec.
        VallaRiaConfig.register(modContainer);
        WatchdogLogging.setWarnLogger(LOGGER::warn);
        Registration.register(modEventBus);
        PatternDetailsHelper.registerDecoder(RecursivePatternDecoder.INSTANCE);
        GuideCompat.init();
        modEventBus.addListener(Registration::registerPayloads);
        modEventBus.addListener(this::registerCapabilities);
        modEventBus.addListener(this::commonSetup);
        // The screen class exists only on the client, so this listener is added only in the client
        // distribution and dedicated servers never reference it.
        if (FMLEnvironment.dist.isClient()) {
            modEventBus.addListener(this::registerScreens);
        }
        // Puts the @SubscribeEvent methods below on the game bus; the mod-bus handlers above are
        // attached explicitly with addListener instead.
        NeoForge.EVENT_BUS.register(this);
        LOGGER.info("[VallaRia] 模组已构造（mod id = {}）", MODID);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("[VallaRia] common setup 完成 —— 模组已被 NeoForge 正常加载。");
    }

    /** 仅客户端：把 GUI 界面绑定到菜单类型。 */
    private void registerScreens(RegisterMenuScreensEvent event) {
        event.register(Registration.RECURSIVE_PROXY_MENU.get(), RecursiveProxyCrafterScreen::new);
    }

    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Exposes the block entity itself as the AE2 in-world grid node host for every side,
        // ignoring the side argument. The cast requires RecursiveProxyCrafterBlockEntity to
        // implement that host interface.
        event.registerBlockEntity(
                AECapabilities.IN_WORLD_GRID_NODE_HOST,
                Registration.RECURSIVE_PROXY_BE.get(),
                (be, side) -> (RecursiveProxyCrafterBlockEntity) be);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("[VallaRia] ServerStarting —— 递归代理合成器已就绪。");
    }

    /** 玩家登录时发送欢迎消息。 */
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // Passing false puts the message in chat rather than on the action bar.
            serverPlayer.displayClientMessage(
                    Component.translatable("message.vallaria.welcome").withStyle(ChatFormatting.YELLOW),
                    false
            );
        }
    }
}
