// Stand-in for AE2's IManagedGridNode: a block entity's main grid node, set up in its constructor.
package appeng.api.networking;

public interface IManagedGridNode {
    <T> IManagedGridNode addService(Class<T> serviceClass, T service);

    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setIdlePowerUsage(double usagePerTick);

    IGridNode getNode();

    IGrid getGrid();

    boolean isOnline();
}
