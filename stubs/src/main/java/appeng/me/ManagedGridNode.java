// Stand-in for AE2's ManagedGridNode: a block entity's grid node; online while connected to a powered grid.
package appeng.me;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;

public class ManagedGridNode implements IManagedGridNode, IGridNode {
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();
    private final Consumer<IGridNodeListener.State> onChange;
    Grid grid;

    public <T> ManagedGridNode(T owner, IGridNodeListener<T> listener) {
        this.onChange = state -> listener.onStateChanged(owner, this, state);
    }

    @Override
    public <T> IManagedGridNode addService(Class<T> serviceClass, T service) {
        services.put(serviceClass, service);
        return this;
    }

    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }

    // Channels and idle drain are not simulated: every connected node has its channel.
    @Override
    public IManagedGridNode setFlags(GridFlags... flags) {
        return this;
    }

    @Override
    public IManagedGridNode setIdlePowerUsage(double usagePerTick) {
        return this;
    }

    @Override
    public IGridNode getNode() {
        // This node is returned at once, while AE2's managed node gives null until create is
        // called.
        return this;
    }

    @Override
    public IGrid getGrid() {
        return grid;
    }

    @Override
    public boolean isPowered() {
        return grid != null && grid.isNetworkPowered();
    }

    @Override
    public boolean hasGridBooted() {
        // True as soon as the node is connected; AE2 waits for the grid to finish booting.
        return grid != null;
    }

    @Override
    public boolean meetsChannelRequirements() {
        return grid != null;
    }

    @Override
    public boolean isOnline() {
        return IGridNode.super.isOnline();
    }

    /** Leaves the grid (block entity removed). */
    public void destroy() {
        if (grid != null) grid.disconnect(this);
    }

    void stateChanged(IGridNodeListener.State state) {
        onChange.accept(state);
    }
}
