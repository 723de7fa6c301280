package com.vallaria.compat;

import guideme.PageAnchor;
import guideme.internal.GuideMEProxy;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * 仅当 GuideME 已装载时才被 {@link GuideCompat} 引用,因此这里直接链接 guideme 是安全的。
 * 在 AE2 手册中打开指定页面。
 */
final class GuideMEOpener {
    private GuideMEOpener() {}

    /**
     * Always opens inside AE2's guide (guideId). The return value is whatever GuideMEProxy
     * reports.
     */
    static boolean openGuide(Player player, ResourceLocation page) {
        return GuideMEProxy.instance()
                .openGuide(player, GuideCompat.guideId, PageAnchor.page(page));
    }
}
