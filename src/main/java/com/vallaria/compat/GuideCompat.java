package com.vallaria.compat;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.ModList;

/**
 * AE2 GuideME 手册集成门面。
 *
 * <p>本类零 guideme 导入,因此即便未装 GuideME 亦可无条件加载。GuideME API 的实际引用被惰性
 * 隔离在 {@link GuideMEOpener} 中,仅在 {@link #isGuideMELoaded()} 为真时才由
 * {@link #openGuidePage} 触碰,保证未装 GuideME 时零类加载。
 */
public final class GuideCompat {
    /** AE2 自带手册 ID。 */
    public static final ResourceLocation guideId =
            ResourceLocation.fromNamespaceAndPath("ae2", "guide");

    /** 本模组手册入口页面。 */
    public static final ResourceLocation indexPage =
            ResourceLocation.fromNamespaceAndPath("vallaria", "vallaria/index.md");

    // 静态 ResourceLocation 常量。RL 是 MC 核心类,未装 GuideME 也可无条件加载。
    public static final ResourceLocation proxyCrafterPage =
            ResourceLocation.fromNamespaceAndPath("vallaria", "vallaria/proxy_crafter.md");
    public static final ResourceLocation recursivePatternPage =
            ResourceLocation.fromNamespaceAndPath("vallaria", "vallaria/recursive_pattern.md");
    public static final ResourceLocation configPage =
            ResourceLocation.fromNamespaceAndPath("vallaria", "vallaria/config.md");

    private GuideCompat() {}

    /** GuideME 是否在场。 */
    public static boolean isGuideMELoaded() {
        // Not cached, so ModList is queried on every call. Any failure reads as absent.
        try {
            return ModList.get().isLoaded("guideme");
        } catch (Throwable t) {
            return false;
        }
    }

    /** no-op 占位。 */
    public static void init() {}

    /**
     * no-op 占位,保留签名。
     */
    public static void addGuideTooltip(
            Item.TooltipContext context,
            List<Component> tooltip,
            TooltipFlag flag,
            ResourceLocation pageId
    ) {
    }

    /**
     * 打开本模组 GuideME 页面(需已装 GuideME)。{@code page} 为 {@code null} 时
     * 落到 {@link #indexPage}。
     *
     * @return 是否成功发起打开
     */
    public static boolean openGuidePage(Player player, ResourceLocation page) {
        // This check comes before GuideMEOpener is touched, so guideme classes never load without
        // GuideME.
        if (!isGuideMELoaded() || player == null) {
            return false;
        }
        try {
            return GuideMEOpener.openGuide(
                    player, page != null ? page : indexPage);
        } catch (Throwable t) {
            // Any failure while opening, including linkage errors, returns false instead of
            // propagating.
            return false;
        }
    }
}
