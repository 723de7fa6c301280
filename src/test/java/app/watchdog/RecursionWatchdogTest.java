/*
 * Checks how RecursionWatchdog picks a state and how it reads its tick limit from a system
 * property.
 */
package app.watchdog;

import static app.watchdog.RecursionWatchdog.WatchdogState.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class RecursionWatchdogTest {
    @AfterEach
    void clear() {
        // The property is JVM-wide, so clearing it after each test keeps a value from leaking into
        // unsetIsDisabled.
        System.clearProperty(RecursionWatchdog.TICKS_PROPERTY);
    }

    @Test
    void states() {
        // DISABLED comes first when the last argument is zero, then DISARMED for a false first
        // argument, then RESET_ACTIVITY for a true third. Otherwise the second reaching the last
        // (10 of 10) cancels, and 9 of 10 waits.
        assertEquals(DISABLED, RecursionWatchdog.stateOf(true, 99, true, 0));
        assertEquals(DISARMED, RecursionWatchdog.stateOf(false, 99, true, 10));
        assertEquals(RESET_ACTIVITY, RecursionWatchdog.stateOf(true, 99, true, 10));
        assertEquals(CANCEL, RecursionWatchdog.stateOf(true, 10, false, 10));
        assertEquals(WAITING, RecursionWatchdog.stateOf(true, 9, false, 10));
    }

    @ParameterizedTest
    @CsvSource(value = {"' 12000 ',12000,true", "' ',0,false", "abc,0,false", "-5,-5,false"})
    void configuredTicks(String value, long ticks, boolean enabled) {
        System.setProperty(RecursionWatchdog.TICKS_PROPERTY, value);
        assertEquals(ticks, RecursionWatchdog.configuredTicks());
        assertEquals(enabled, RecursionWatchdog.isEnabled());
    }

    @Test
    void unsetIsDisabled() {
        assertEquals(0, RecursionWatchdog.configuredTicks());
        assertFalse(RecursionWatchdog.isEnabled());
    }
}
