// Stand-in for AE2's IGridNode: a device's connection point to a grid.
package appeng.api.networking;

public interface IGridNode {
    IGrid getGrid();

    boolean isPowered();

    boolean hasGridBooted();

    boolean meetsChannelRequirements();

    default boolean isOnline() {
        return isPowered() && hasGridBooted() && meetsChannelRequirements();
    }
}
