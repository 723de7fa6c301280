package app.torlanor;

/**
 * 带开关门控的数学辅助（纯逻辑层）。
 */
public final class GatedMath {
    private GatedMath() {}

    /**
     * 门控最小值：
     * <ul>
     *   <li>{@code ae2PlusExtension} 或 {@code hasInternalSourceCap} 为 false → 0；</li>
     *   <li>{@code externalInput <= 0} 或 {@code productionSaturationCap <= 0} → 0；</li>
     *   <li>否则 → {@code Math.min(externalInput, productionSaturationCap)}。</li>
     * </ul>
     *
     * @param ae2PlusExtension        第一个开关
     * @param hasInternalSourceCap    第二个开关
     * @param externalInput           外源输入量
     * @param productionSaturationCap 生产饱和线 cap
     * @return 门控后的最小值
     */
    public static long minIfBothEnabled(boolean ae2PlusExtension, boolean hasInternalSourceCap,
                                        long externalInput, long productionSaturationCap) {
        // Both switches must be on. If either is off the result is 0, whatever the amounts.
        if (!ae2PlusExtension || !hasInternalSourceCap) {
            return 0L;
        }
        // A non-positive amount yields 0 rather than a negative minimum.
        if (externalInput <= 0 || productionSaturationCap <= 0) {
            return 0L;
        }
        return Math.min(externalInput, productionSaturationCap);
    }
}
