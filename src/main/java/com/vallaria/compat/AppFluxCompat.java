package com.vallaria.compat;

import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;

import net.neoforged.fml.ModList;

/**
 * AppFlux 联动能源入口。
 *
 * <p>按 {@link ModList} 懒加载判定一次,结果缓存。未装 AppFlux 时所有方法走纯快速
 * 路径(抽取返回 0、库存返回 0),{@link AppFluxEnergy} 不会被触碰,因而 AppFlux API 永不被
 * 引用 → 无类加载报错。
 */
public final class AppFluxCompat {
    /**
     * Null means not yet checked. The field is volatile so every thread sees a cached result.
     */
    private static volatile Boolean appFluxLoaded;

    private AppFluxCompat() {}

    /** AppFlux 是否在场(缓存)。 */
    public static boolean isAppFluxLoaded() {
        Boolean cached = appFluxLoaded;
        if (cached != null) {
            return cached;
        }
        try {
            // There is no lock. Concurrent first calls may each query ModList, and each stores the
            // answer it got.
            appFluxLoaded = ModList.get().isLoaded("appflux");
        } catch (Throwable t) {
            appFluxLoaded = Boolean.FALSE;
        }
        return appFluxLoaded;
    }

    /** 经 AppFlux 从 ME 网络抽取 FE。 */
    public static long extractEnergy(IGrid grid, IActionSource source, long fe, boolean simulate) {
        // These guards run before AppFluxEnergy is touched, so its AppFlux imports load only when
        // the mod is present.
        if (fe <= 0 || grid == null || !isAppFluxLoaded()) {
            return 0;
        }
        return AppFluxEnergy.extractFe(grid, source, fe, simulate);
    }

    /**
     * ME 网络当前可用 FE 库存(经 AppFlux 可见)。
     * <b>未装 AppFlux 时返回 0</b>。
     */
    public static long getStoredEnergy(IGrid grid) {
        if (grid == null || !isAppFluxLoaded()) {
            return 0;
        }
        return AppFluxEnergy.storedFe(grid);
    }
}
