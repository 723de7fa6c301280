/*
 * Checks at runtime whether either of two class names can be loaded and caches the answer in a
 * volatile field, so the probe runs at most once and later calls return without taking the lock.
 */
package com.vallaria.compat;

/**
 * GTOCore 检测。纯运行时探测,零新模组依赖。
 */
public final class GtoCoreDetector {
    private static volatile Boolean gtoLoaded;

    private GtoCoreDetector() {}

    /**
     * GTOCore 是否在场(探测 gtolib RecipeBuilder / gtocore GTORecipeTypes)。
     * 懒初始化并缓存结果(线程安全)。
     */
    public static boolean isGtoLoaded() {
        Boolean cached = gtoLoaded;
        if (cached != null) {
            return cached;
        }
        // The second null check inside the lock stops two threads that both saw null from probing
        // twice. The fallback name is tried only when the first class is absent.
        synchronized (GtoCoreDetector.class) {
            if (gtoLoaded == null) {
                boolean found = false;
                try {
                    Class.forName("com.gtolib.api.recipe.RecipeBuilder");
                    found = true;
                } catch (Throwable ignored) {
                }
                if (!found) {
                    try {
                        Class.forName("com.gtocore.common.data.GTORecipeTypes");
                        found = true;
                    } catch (Throwable ignored) {
                    }
                }
                gtoLoaded = found;
            }
            return gtoLoaded;
        }
    }
}
