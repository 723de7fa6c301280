/*
 * Supplies hover-overlay lines for the recursive proxy crafter through AE2's tooltip integration
 * API. On the server, two data providers write a grid-node state byte, a craft-status ordinal, and
 * seed and power flags into the block entity's data tag. On the client, two body builders
 * registered under the same two IDs read those keys back, and each adds at most one translated,
 * coloured line. Server and client must agree on the key names, the byte constants and the order
 * of the CraftStatus enum, because the status travels as an ordinal.
 */
package com.vallaria.compat;

import appeng.api.integrations.igtooltip.BaseClassRegistration;
import appeng.api.integrations.igtooltip.ClientRegistration;
import appeng.api.integrations.igtooltip.CommonRegistration;
import appeng.api.integrations.igtooltip.TooltipBuilder;
import appeng.api.integrations.igtooltip.TooltipContext;
import appeng.api.integrations.igtooltip.TooltipProvider;
import appeng.api.integrations.igtooltip.providers.ServerDataProvider;
import appeng.api.networking.IGridNode;

import com.vallaria.block.RecursiveProxyCrafterBlock;
import com.vallaria.blockentity.RecursiveProxyCrafterBlockEntity;
import com.vallaria.recursive.CycleSolver;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * AE2 风格的悬停信息。
 *
 * <p>服务端为 {@link RecursiveProxyCrafterBlockEntity} 写入两份 server data:
 * <ul>
 *   <li><b>gridNodeState</b>(使用 AE2 自带翻译键 {@code "waila.ae2.*"}):Online / Booting /
 *   MissingChannel / Offline。读 {@code actionableNode}。</li>
 *   <li><b>本模组状态</b>:CycleSolver 闭环状态 + 能源不足。复用
 *   {@code gui.vallaria.proxy.status.*} 翻译键。</li>
 * </ul>
 */
public class RecursionTooltipProvider implements TooltipProvider {
    /**
     * Byte codes for the grid-node state sent from server to client. computeState produces them
     * and buildGridState maps them back to AE2 translation keys, so both sides rely on these exact
     * values.
     */
    private static final byte STATE_OFFLINE = 0;
    private static final byte STATE_BOOTING = 1;
    private static final byte STATE_MISSING_CHANNEL = 2;
    private static final byte STATE_ONLINE = 3;
    /**
     * Shared ID that links the status data provider in registerCommon to the status body in
     * registerClient.
     */
    private static final ResourceLocation STATUS_ID = ResourceLocation.fromNamespaceAndPath("vallaria", "status");

    @Override
    public void registerBlockEntityBaseClasses(BaseClassRegistration registration) {
        registration.addBaseBlockEntity(RecursiveProxyCrafterBlockEntity.class,
                RecursiveProxyCrafterBlock.class);
    }

    @Override
    public void registerCommon(CommonRegistration registration) {
        // The ae2 grid_node ID pairs this provider with the grid-state body registered under the
        // same ID in registerClient.
        registration.addBlockEntityData(ResourceLocation.fromNamespaceAndPath("ae2", "grid_node"),
                RecursiveProxyCrafterBlockEntity.class,
                new ServerDataProvider<RecursiveProxyCrafterBlockEntity>() {
                    @Override
                    public void provideServerData(Player player,
                            RecursiveProxyCrafterBlockEntity blockEntity, CompoundTag data) {
                        data.putByte("gridNodeState",
                                computeState(blockEntity.getActionableNode()));
                    }
                });
        registration.addBlockEntityData(STATUS_ID, RecursiveProxyCrafterBlockEntity.class,
                new ServerDataProvider<RecursiveProxyCrafterBlockEntity>() {
                    @Override
                    public void provideServerData(Player player,
                            RecursiveProxyCrafterBlockEntity blockEntity, CompoundTag data) {
                        // A missing solution, or a solution without a status, is sent as EMPTY, so
                        // the server writes a craftStatus key every time.
                        CycleSolver.CycleSolution solution = blockEntity.solution();
                        CycleSolver.CraftStatus status =
                                (solution != null && solution.status != null)
                                        ? solution.status
                                        : CycleSolver.CraftStatus.EMPTY;
                        // Sent as the enum ordinal, so client and server need the same CraftStatus
                        // order; buildCraftStatus range-checks the index on read.
                        data.putInt("craftStatus", status.ordinal());
                        data.putBoolean("seedsReady", blockEntity.seedsReady());
                        data.putBoolean("lowPower", blockEntity.isPowerWaiting());
                    }
                });
    }

    @Override
    public void registerClient(ClientRegistration registration) {
        registration.addBlockEntityBody(RecursiveProxyCrafterBlockEntity.class,
                RecursiveProxyCrafterBlock.class,
                ResourceLocation.fromNamespaceAndPath("ae2", "grid_node"), (be, ctx, b) -> {
                    buildGridState(b, ctx);
                });
        registration.addBlockEntityBody(RecursiveProxyCrafterBlockEntity.class,
                RecursiveProxyCrafterBlock.class,
                STATUS_ID, (be, ctx, b) -> {
                    buildCraftStatus(b, ctx);
                });
    }

    /**
     * Checks run from most to least basic, so an absent or unpowered node reports offline before
     * boot or channel state is looked at. For example, a powered node on a booted grid that lacks
     * a channel yields 2.
     */
    private static byte computeState(IGridNode node) {
        if (node == null || !node.isPowered()) {
            return STATE_OFFLINE;
        }
        if (!node.hasGridBooted()) {
            return STATE_BOOTING;
        }
        if (!node.meetsChannelRequirements()) {
            return STATE_MISSING_CHANNEL;
        }
        return STATE_ONLINE;
    }

    private static void buildGridState(TooltipBuilder b, TooltipContext ctx) {
        CompoundTag server = ctx.serverData();
        // Adds no line when the server sent nothing or the key is missing or not a byte, rather
        // than falling back to offline.
        if (server == null || !server.contains("gridNodeState", CompoundTag.TAG_BYTE)) {
            return;
        }
        String key = switch (server.getByte("gridNodeState")) {
            case STATE_OFFLINE -> "waila.ae2.DeviceOffline";
            case STATE_BOOTING -> "waila.ae2.NetworkBooting";
            case STATE_MISSING_CHANNEL -> "waila.ae2.DeviceMissingChannel";
            // Any other value, including 3, is shown as online.
            default -> "waila.ae2.DeviceOnline";
        };
        b.addLine(Component.translatable(key).withStyle(ChatFormatting.GRAY));
    }

    private static void buildCraftStatus(TooltipBuilder b, TooltipContext ctx) {
        CompoundTag server = ctx.serverData();
        if (server == null) {
            return;
        }
        // Low power takes precedence: when it is set, only the low-power line is shown and the
        // craft status is skipped.
        if (server.getBoolean("lowPower")) {
            b.addLine(
                    Component.translatable("gui.vallaria.proxy.status.low_power")
                            .withStyle(ChatFormatting.GOLD));
            return;
        }
        if (!server.contains("craftStatus", CompoundTag.TAG_INT)) {
            return;
        }
        CycleSolver.CraftStatus[] vals = CycleSolver.CraftStatus.values();
        int idx = server.getInt("craftStatus");
        // An index outside the enum's range, such as -1 or one past the last constant, falls back
        // to EMPTY instead of throwing.
        CycleSolver.CraftStatus status =
                (idx >= 0 && idx < vals.length) ? vals[idx] : CycleSolver.CraftStatus.EMPTY;
        ChatFormatting color;
        String key;
        switch (status) {
            case NO_CYCLE -> {
                key = "gui.vallaria.proxy.status.no_cycle";
                color = ChatFormatting.GOLD;
            }
            case MULTIPLE_CYCLES -> {
                key = "gui.vallaria.proxy.status.multiple";
                color = ChatFormatting.RED;
            }
            case NOT_PRODUCTIVE -> {
                key = "gui.vallaria.proxy.status.not_productive";
                color = ChatFormatting.RED;
            }
            case EMPTY -> {
                key = "gui.vallaria.proxy.status.empty";
                color = ChatFormatting.DARK_GRAY;
            }
            case READY -> {
                // READY is split by the seed flag: without seeds the line warns in gold, and with
                // seeds it shows ready in green.
                if (!server.getBoolean("seedsReady")) {
                    key = "gui.vallaria.proxy.status.need_seeds";
                    color = ChatFormatting.GOLD;
                } else {
                    key = "gui.vallaria.proxy.status.ready";
                    color = ChatFormatting.GREEN;
                }
            }
            // Any CraftStatus constant not listed above is shown the same way as EMPTY.
            default -> {
                key = "gui.vallaria.proxy.status.empty";
                color = ChatFormatting.DARK_GRAY;
            }
        }
        b.addLine(Component.translatable(key).withStyle(color));
    }
}
