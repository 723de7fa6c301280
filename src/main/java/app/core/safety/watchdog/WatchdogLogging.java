/*
 * Holds one process-wide warning sink that starts as a no-op and can be swapped at any time;
 * volatile makes a new sink visible to every thread.
 */
package app.core.safety.watchdog;

import java.util.function.Consumer;

/**
 * 看门狗告警日志出口：由模组构造时交入 {@code LOGGER::warn}，未设置时静默。
 */
public final class WatchdogLogging {
    private static volatile Consumer<String> warnLogger = message -> { };

    private WatchdogLogging() {
    }

    public static void setWarnLogger(Consumer<String> logger) {
        // A null logger restores the silent no-op instead of being stored, so the field is never
        // null.
        warnLogger = logger == null ? message -> { } : logger;
    }
}
