// Stand-in for AE2's IGrid: an ME network and its services.
package appeng.api.networking;

import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;

public interface IGrid {
    IStorageService getStorageService();

    IEnergyService getEnergyService();
}
