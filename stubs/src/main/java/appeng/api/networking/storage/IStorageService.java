// Stand-in for AE2's IStorageService: the grid's ME storage.
package appeng.api.networking.storage;

import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();

    KeyCounter getCachedInventory();
}
