// Stand-in for NeoForge's EnergyStorage: a plain FE buffer with capacity and transfer limits.
package net.neoforged.neoforge.energy;

/**
 * Unlike NeoForge's EnergyStorage, this stub has no NBT serialization methods, so its stored
 * energy cannot be saved or loaded through it.
 */
public class EnergyStorage implements IEnergyStorage {
    protected int energy;
    protected int capacity;
    protected int maxReceive;
    protected int maxExtract;

    public EnergyStorage(int capacity) { this(capacity, capacity, capacity, 0); }

    public EnergyStorage(int capacity, int maxReceive, int maxExtract, int energy) {
        this.capacity = capacity;
        this.maxReceive = maxReceive;
        this.maxExtract = maxExtract;
        this.energy = Math.max(0, Math.min(capacity, energy));
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        int n = Math.max(0, Math.min(capacity - energy, Math.min(maxReceive, toReceive)));
        if (!simulate) energy += n;
        return n;
    }

    @Override
    public int extractEnergy(int toExtract, boolean simulate) {
        int n = Math.max(0, Math.min(energy, Math.min(maxExtract, toExtract)));
        if (!simulate) energy -= n;
        return n;
    }

    @Override
    public int getEnergyStored() { return energy; }

    @Override
    public int getMaxEnergyStored() { return capacity; }

    @Override
    public boolean canExtract() { return maxExtract > 0; }

    @Override
    public boolean canReceive() { return maxReceive > 0; }
}
