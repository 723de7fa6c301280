package com.vallaria.compat;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;

import com.glodblock.github.appflux.common.me.key.FluxKey;
import com.glodblock.github.appflux.common.me.key.type.EnergyType;

/**
 * 仅当 AppFlux 已装载时才被 {@link AppFluxCompat} 触碰,因此直接引用
 * {@link FluxKey}/{@link EnergyType} 是安全的。
 */
final class AppFluxEnergy {
    private AppFluxEnergy() {}

    /** 经 AppFlux 的 FE 键从 ME 库存抽取 FE。 */
    static long extractFe(IGrid grid, IActionSource source, long fe, boolean simulate) {
        // Returns the amount actually extracted, which can be below fe. When simulate is true, the
        // network is left unchanged.
        return grid.getStorageService().getInventory().extract(
                FluxKey.of(EnergyType.FE), fe, Actionable.ofSimulate(simulate), source);
    }

    /** ME 网络当前可用 FE(经 AppFlux 可见)。读缓存库存。 */
    static long storedFe(IGrid grid) {
        // Reads the cached inventory, so the value can lag behind recent extractions.
        return grid.getStorageService().getCachedInventory().get(FluxKey.of(EnergyType.FE));
    }
}
