package app.watchdog;

/**
 * 递归合成看门狗：阈值由系统属性 {@code vallaria.watchdog.ticks} 给出，
 * {@code 0}、未设置或无法解析 = 关闭。
 *
 * <p>局域网 / 单机内测请用系统属性启用：
 * <pre>
 *   vallaria.watchdog.ticks=12000
 * </pre>
 *
 * <p>纯逻辑判定 {@link #stateOf(boolean, int, boolean, long)} 输出 {@link WatchdogState}；
 * 副作用由调用方处理。
 */
public final class RecursionWatchdog {

    /** 读取阈值所用的系统属性名。 */
    public static final String TICKS_PROPERTY = "vallaria.watchdog.ticks";

    /** {@code <= 0} 关闭总闸。 */
    public static final long DISABLED_LIMIT = 0L;

    /** 判定结果。 */
    public enum WatchdogState {
        DISABLED, DISARMED, WAITING, RESET_ACTIVITY, CANCEL;

    }

    private RecursionWatchdog() {
    }

    /**
     * 读 {@link #TICKS_PROPERTY}。未设置、为空或无法解析 → {@link #DISABLED_LIMIT}；
     * 可在命令行以 {@code -Dvallaria.watchdog.ticks=12000} 传入。
     */
    public static long configuredTicks() {
        String s = System.getProperty(TICKS_PROPERTY);
        if (s == null || s.isBlank()) {
            return DISABLED_LIMIT;
        }
        try {
            // A negative value parses fine and is returned as is; isEnabled and stateOf then treat
            // it as off.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return DISABLED_LIMIT;
        }
    }

    public static boolean isEnabled() {
        return configuredTicks() > 0L;
    }

    /**
     * 判定本 tick 应做何事。
     *
     * @param armed                  是否已武装；未武装时返回 {@link WatchdogState#DISARMED}。
     * @param silentTicks            累计无活动 tick 数。
     * @param resetActivityRequested 是否本 tick 发生过活动；为真时返回 {@link WatchdogState#RESET_ACTIVITY}。
     * @param limit                  阈值；{@code limit <= 0} 直接返回 {@link WatchdogState#DISABLED}。
     */
    public static WatchdogState stateOf(boolean armed, int silentTicks,
                                        boolean resetActivityRequested,
                                        long limit) {
        // The limit is checked first, so a zero or negative limit gives DISABLED whatever the
        // armed and activity flags say.
        if (limit <= 0L) {
            return WatchdogState.DISABLED;
        }
        if (!armed) {
            return WatchdogState.DISARMED;
        }
        // Activity this tick wins over the silent count, so a tick with activity never yields
        // CANCEL, even when silentTicks has already reached the limit.
        if (resetActivityRequested) {
            return WatchdogState.RESET_ACTIVITY;
        }
        // CANCEL fires on equality. With a limit of 12000, 11999 silent ticks is WAITING and 12000
        // is CANCEL.
        if (silentTicks >= limit) {
            return WatchdogState.CANCEL;
        }
        return WatchdogState.WAITING;
    }
}
