// Stand-in for AE2's Grid: one ME network acting as its own storage, energy and crafting services.
// Host: new Grid(), setCapacity, setStoredPower, connect(host), getCraftingService().getPatterns() / submit(...).
package appeng.me;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public class Grid implements IGrid, IStorageService, MEStorage, IEnergyService {
    private final List<ManagedGridNode> nodes = new ArrayList<>();
    private final KeyCounter stored = new KeyCounter();
    private long used;
    private long capacity = Long.MAX_VALUE;
    private double power;
    private final Map<IPatternDetails, ICraftingProvider> patterns = new LinkedHashMap<>();
    private boolean patternsDirty = true;

    /** Joins the host's node to this grid: it comes online (if powered) and its crafting provider is asked. */
    public void connect(IInWorldGridNodeHost host) {
        ManagedGridNode node = (ManagedGridNode) host.getGridNode(null);
        if (node.grid == this) return;
        node.destroy();
        node.grid = this;
        nodes.add(node);
        patternsDirty = true;
        node.stateChanged(IGridNodeListener.State.GRID_BOOT);
    }

    void disconnect(ManagedGridNode node) {
        nodes.remove(node);
        node.grid = null;
        patternsDirty = true;
        node.stateChanged(IGridNodeListener.State.GRID_BOOT);
    }

    @Override
    public IStorageService getStorageService() {
        return this;
    }

    @Override
    public IEnergyService getEnergyService() {
        return this;
    }

    public Grid getCraftingService() {
        return this;
    }

    // ---- storage ----

    /** Total amount (all keys together) the storage can hold. */
    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    @Override
    public MEStorage getInventory() {
        return this;
    }

    @Override
    public KeyCounter getCachedInventory() {
        return stored;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        // All keys share one capacity counted in raw amounts here, unlike AE2 storage cells, which
        // count bytes and types per key type.
        long n = Math.max(0, Math.min(amount, capacity - used));
        if (n > 0 && mode == Actionable.MODULATE) {
            stored.add(what, n);
            used += n;
        }
        return n;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long n = Math.max(0, Math.min(amount, stored.get(what)));
        if (n > 0 && mode == Actionable.MODULATE) {
            stored.remove(what, n);
            used -= n;
        }
        return n;
    }

    // ---- energy ----

    public void setStoredPower(double power) {
        boolean was = isNetworkPowered();
        this.power = power;
        if (was != isNetworkPowered()) {
            for (ManagedGridNode n : List.copyOf(nodes)) n.stateChanged(IGridNodeListener.State.POWER);
        }
    }

    @Override
    public double getStoredPower() {
        return power;
    }

    @Override
    public boolean isNetworkPowered() {
        return power > 0;
    }

    @Override
    public double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier) {
        double got = Math.min(multiplier.multiply(amount), power);
        if (mode == Actionable.MODULATE) power -= got;
        return multiplier.divide(got);
    }

    // ---- crafting ----

    public void markPatternsDirty() {
        patternsDirty = true;
    }

    /** Patterns of the online nodes' crafting providers, asked again after a requestUpdate. */
    public List<IPatternDetails> getPatterns() {
        if (patternsDirty) {
            patternsDirty = false;
            patterns.clear();
            for (ManagedGridNode n : nodes) {
                ICraftingProvider p = n.getService(ICraftingProvider.class);
                if (p == null || !n.isOnline()) continue;
                for (IPatternDetails d : p.getAvailablePatterns()) patterns.putIfAbsent(d, p);
            }
        }
        return List.copyOf(patterns.keySet());
    }

    /**
     * Runs the pattern up to {@code times} times: each run takes its inputs (first candidate with enough stock)
     * out of storage and pushes them to the provider; stops when inputs are missing or the provider refuses
     * (the inputs go back). Returns how many runs were accepted.
     */
    public long submit(IPatternDetails details, long times) {
        getPatterns();
        ICraftingProvider provider = patterns.get(details);
        if (provider == null) return 0;
        long done = 0;
        while (done < times) {
            IPatternDetails.IInput[] inputs = details.getInputs();
            KeyCounter[] held = new KeyCounter[inputs.length];
            boolean complete = true;
            for (int i = 0; i < inputs.length; i++) {
                held[i] = new KeyCounter();
                complete &= take(inputs[i], held[i]);
            }
            if (!complete || !provider.pushPattern(details, held)) {
                for (KeyCounter c : held) {
                    if (c != null) c.forEach(e -> insert(e.getKey(), e.getValue(), Actionable.MODULATE, null));
                }
                break;
            }
            done++;
        }
        return done;
    }

    private boolean take(IPatternDetails.IInput input, KeyCounter into) {
        for (GenericStack c : input.getPossibleInputs()) {
            long want = c.amount() * input.getMultiplier();
            // Only an exact candidate key with enough stock is taken here; isValid on the input is
            // never consulted.
            if (extract(c.what(), want, Actionable.SIMULATE, null) >= want) {
                into.add(c.what(), extract(c.what(), want, Actionable.MODULATE, null));
                return true;
            }
        }
        return false;
    }
}
