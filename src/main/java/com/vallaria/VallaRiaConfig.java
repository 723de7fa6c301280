/*
 * Builds the common config spec for the crafter in one static block and exposes typed getters that
 * fall back to hard-coded defaults whenever a spec value cannot be read. register attaches the
 * spec to the mod container as COMMON and drops the parsed extra-cost cache. extraCosts turns the
 * string list into AE2 GenericStack values once, on first use, and keeps that immutable result
 * until register runs again.
 */
package com.vallaria;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 配置：
 * <ul>
 *   <li>{@code idlePowerAe}：机器基准待机耗电。</li>
 *   <li>{@code patternSlots}：样板槽位数量；仅在 {@link com.vallaria.blockentity.RecursiveProxyCrafterBlockEntity}
 *       <b>构造时</b>读取。修改后需<b>重新放置方块</b> 或 <b>重进区块</b>（BE 重新构造）才生效；
 *       减小槽位时，超出部分的样板可能无法加载。</li>
 *   <li>{@code extraCosts}：每次黑盒合成在净耗材之上额外抽取（" namespace:item=count "）。</li>
 *   <li>{@code craftPowerAe} / {@code craftPowerFe} / {@code allowMeNetworkFe}：合成能耗。
 *       开启 {@code allowMeNetworkFe} 且安装 Applied Flux（{@code appflux}）时，
 *       优先从 ME 网络 FE（FluxKey）扣费，再回退机器 FE，最后回退 AE。</li>
 * </ul>
 * {@code extraCosts} 的修改不触发热重载，须重启游戏生效。
 */
public final class VallaRiaConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.DoubleValue IDLE_POWER_AE;

    /** 构造时读取；改配置后需放置新的方块或重进区块（BE 重新构造）才生效。 */
    public static final ModConfigSpec.IntValue PATTERN_SLOTS;

    static {
        // Every value is defined under the recursive_proxy_crafter section until pop().
        // CRAFT_POWER_AE, CRAFT_POWER_FE, ALLOW_ME_NETWORK_FE and EXTRA_COSTS are declared further
        // down, which is allowed because this block only assigns them.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("recursive_proxy_crafter");

        IDLE_POWER_AE = builder
                .comment(
                        "Idle power usage of the Recursive Proxy Crafter, in AE/t.",
                        "Default 1024 is high for survival packs — try 1–20 for normal ME grids.",
                        "递归代理合成器被动耗能（AE/t）。",
                        "默认 1024 偏高，生存档建议改到 1–20。"
                )
                .defineInRange("idlePowerAe", 1024.0, 0.0, 1_000_000.0);

        // The range is 1 to 16 with a default of 9, the same value patternSlots() returns as its
        // fallback.
        PATTERN_SLOTS = builder
                .comment(
                        "Number of recursive-pattern slots on the crafter (1–16).",
                        "Applied when the BlockEntity is constructed. After changing this value,",
                        "reload the chunk or replace the block. Shrinking may drop extra patterns.",
                        "样板槽位数量（1–16）。",
                        "方块实体构造时读取；改配置后需重进区块或重新放置方块。",
                        "减小槽位时，超出部分的样板可能无法加载。"
                )
                .defineInRange("patternSlots", 9, 1, 16);

        // The validator accepts only strings containing an equals sign. Entries that pass it but
        // still cannot be parsed are dropped later in parseExtraCost.
        EXTRA_COSTS = builder
                .comment(
                        "Extra cost per black-box craft, added on top of net pattern inputs.",
                        "AE2 planning and extraction both include these amounts.",
                        "Format: \"namespace:item_id=amount\"  (items only, list)",
                        "Example: [\"minecraft:redstone=4\", \"minecraft:gold_ingot=1\"]",
                        "Requires game restart after editing (no hot-reload).",
                        "递归合成额外代价：每次黑盒合成在净消耗之上额外抽取。",
                        "AE2 计算与抽取都会计入这些数量。",
                        "格式: \"namespace:物品ID=数量\"（仅物品，列表）",
                        "示例: [\"minecraft:redstone=4\", \"minecraft:gold_ingot=1\"]",
                        "修改后需重启游戏生效（无热重载）。"
                )
                .defineListAllowEmpty(
                        "extraCosts",
                        List.of(),
                        o -> o instanceof String s && s.contains("=")
                );

        CRAFT_POWER_AE = builder
                .comment(
                        "AE consumed per accepted black-box craft.",
                        "If insufficient, the craft still completes (materials first); energy is best-effort.",
                        "每次黑盒合成消耗的 AE。",
                        "能量不足时仍会交付产物（优先保材料），能量按尽力扣除。"
                )
                .defineInRange("craftPowerAe", 256.0, 0.0, 1_000_000.0);

        CRAFT_POWER_FE = builder
                .comment(
                        "FE consumed per craft when FE payment is allowed.",
                        "每次允许 FE 支付时，一次合成扣除的 FE。"
                )
                .defineInRange("craftPowerFe", 512, 0, 10_000_000);

        ALLOW_ME_NETWORK_FE = builder
                .comment(
                        "Allow paying craft cost with FE from the ME network (requires Applied Flux, modId=appflux).",
                        "Payment order when true and Applied Flux is installed:",
                        "  1) ME-network FE (FluxKey)  2) machine FE buffer  3) AE fallback",
                        "Without Applied Flux this flag has no ME-FE effect; AE path still works.",
                        "是否允许使用 ME 网络中的 FE（需 Applied Flux，modId=appflux）。",
                        "开启且已安装 Applied Flux 时扣费顺序：",
                        "  1) ME 网络 FE（FluxKey）  2) 机器 FE 仓  3) 回退 AE",
                        "未安装 Applied Flux 时该开关不影响 ME-FE，AE 路径照常。"
                )
                .define("allowMeNetworkFe", false);

        builder.pop();
        SPEC = builder.build();
    }

    private VallaRiaConfig() {
    }

    public static void register(ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, SPEC);
        // Clearing the cache forces the next extraCosts() call to parse the list again.
        extraCostCache = null;
    }

    /** 读取 {@link #IDLE_POWER_AE}；未注册或读取失败时返回默认 1024。 */
    public static double idlePowerAe() {
        return safeDouble(IDLE_POWER_AE, 1024.0);
    }

    public static int patternSlots() {
        return safeInt(PATTERN_SLOTS, 9);
    }

    public static final ModConfigSpec.DoubleValue CRAFT_POWER_AE;
    public static final ModConfigSpec.IntValue CRAFT_POWER_FE;
    public static final ModConfigSpec.BooleanValue ALLOW_ME_NETWORK_FE;

    public static double craftPowerAe() { return safeDouble(CRAFT_POWER_AE, 256.0); }
    public static int craftPowerFe() { return safeInt(CRAFT_POWER_FE, 512); }
    public static boolean allowMeNetworkFe() {
        try { return ALLOW_ME_NETWORK_FE.get(); } catch (Throwable t) { return false; }
    }

    /** 始终返回 true。 */
    public static boolean verifyRecipes() {
        return true;
    }

    /**
     * Any Throwable from get(), for example when the config is not loaded yet, yields the
     * fallback. Callers pass the spec's own default, such as 1024.0 for idlePowerAe.
     */
    private static double safeDouble(ModConfigSpec.DoubleValue value, double fallback) {
        try {
            return value.get();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static int safeInt(ModConfigSpec.IntValue value, int fallback) {
        try {
            return value.get();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXTRA_COSTS;

    /**
     * volatile lets extraCosts publish the finished list to other threads without taking the lock
     * on the fast path; null means the list has not been parsed yet.
     */
    private static volatile List<GenericStack> extraCostCache;

    /** 每次合成额外代价；解析结果会缓存（{@link #register} 时清空缓存）。 */
    public static List<GenericStack> extraCosts() {
        // Reads the volatile field once into a local, so the null check and the return see the
        // same list.
        List<GenericStack> cached = extraCostCache;
        if (cached != null) {
            return cached;
        }
        // Double-checked: a thread that waited for the lock finds the list already built and
        // returns it instead of parsing again.
        synchronized (VallaRiaConfig.class) {
            if (extraCostCache != null) {
                return extraCostCache;
            }
            List<GenericStack> parsed = new ArrayList<>();
            for (String line : EXTRA_COSTS.get()) {
                GenericStack gs = parseExtraCost(line);
                if (gs != null) {
                    parsed.add(gs);
                }
            }
            // List.copyOf makes the cached list immutable. An empty or all-invalid config caches
            // an empty list, which is non-null and so is not re-parsed.
            extraCostCache = List.copyOf(parsed);
            return extraCostCache;
        }
    }

    private static GenericStack parseExtraCost(String line) {
        if (line == null) {
            return null;
        }
        String trimmed = line.trim();
        // lastIndexOf splits on the final equals sign. idx <= 0 rejects an empty key such as "=4",
        // and an equals sign in the last position rejects an empty amount. Example:
        // "minecraft:redstone = 4" gives idx 19, key "minecraft:redstone" and amount "4".
        int idx = trimmed.lastIndexOf('=');
        if (idx <= 0 || idx >= trimmed.length() - 1) {
            return null;
        }
        // The key is lower-cased with Locale.ROOT before parsing. tryParse returns null instead of
        // throwing when the id is invalid.
        String key = trimmed.substring(0, idx).trim().toLowerCase(Locale.ROOT);
        ResourceLocation rl = ResourceLocation.tryParse(key);
        if (rl == null) {
            return null;
        }
        long amount;
        try {
            // A non-numeric amount, or one outside the long range, throws NumberFormatException
            // and the entry is dropped. Zero and negative amounts are dropped silently as well.
            amount = Long.parseLong(trimmed.substring(idx + 1).trim());
        } catch (NumberFormatException ex) {
            return null;
        }
        if (amount <= 0) {
            return null;
        }
        // The item registry is defaulted, so an unknown id comes back as air rather than null.
        // That is the only rejected case that gets logged.
        Item item = BuiltInRegistries.ITEM.get(rl);
        if (item == null || item == Items.AIR) {
            VallaRia.LOGGER.warn("[VallaRia][config] extraCosts 无效物品: {}", line);
            return null;
        }
        // The key is built from a one-count stack of the bare item, so it carries no item data
        // beyond the item itself, and the parsed amount becomes the stack size.
        return new GenericStack(AEItemKey.of(new ItemStack(item, 1)), amount);
    }
}
