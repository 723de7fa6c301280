// Stand-in for AE2's MEStorage: insert into / extract from ME storage; both return the amount moved.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

public interface MEStorage {
    long insert(AEKey what, long amount, Actionable mode, IActionSource source);

    long extract(AEKey what, long amount, Actionable mode, IActionSource source);
}
