// Stand-in for AE2's AENetworkedPoweredBlockEntity: a networked block entity with an internal AE buffer
// and a plain FE buffer (getEnergyStorage). Host: injectAEPower / getAECurrentPower.
package appeng.blockentity.grid;

import appeng.api.config.AccessRestriction;
import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.inventories.InternalInventory;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;

public abstract class AENetworkedPoweredBlockEntity extends AENetworkedBlockEntity {
    public static final int FE_CAPACITY = 1_000_000;

    private double maxPower = 10_000;
    private double currentPower;
    private AccessRestriction powerFlow = AccessRestriction.READ_WRITE;
    private final EnergyStorage feBuffer = new EnergyStorage(FE_CAPACITY);

    public AENetworkedPoweredBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public abstract InternalInventory getInternalInventory();

    public void setInternalMaxPower(double maxPower) {
        this.maxPower = maxPower;
        currentPower = Math.min(currentPower, maxPower);
    }

    // Whether the grid may count this buffer as its own storage: not simulated here.
    public void setInternalPublicPowerStorage(boolean publicPowerStorage) {
    }

    public void setInternalPowerFlow(AccessRestriction powerFlow) {
        this.powerFlow = powerFlow;
    }

    public double getAECurrentPower() {
        return currentPower;
    }

    /** Puts AE into the buffer (if the power flow allows writing); returns what did not fit. */
    public double injectAEPower(double amount, Actionable mode) {
        double n = powerFlow.canWrite() ? Math.max(0, Math.min(amount, maxPower - currentPower)) : 0;
        if (mode == Actionable.MODULATE) currentPower += n;
        return amount - n;
    }

    /** The machine draws from its own buffer; returns the amount taken (in the caller's units). */
    public double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier) {
        double got = Math.min(multiplier.multiply(amount), currentPower);
        if (mode == Actionable.MODULATE) currentPower -= got;
        return multiplier.divide(got);
    }

    public IEnergyStorage getEnergyStorage(Direction side) {
        return feBuffer;
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        data.putDouble("internalCurrentPower", currentPower);
        data.putInt("internalFe", feBuffer.getEnergyStored());
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        currentPower = Math.min(maxPower, data.getDouble("internalCurrentPower"));
        feBuffer.extractEnergy(feBuffer.getEnergyStored(), false);
        feBuffer.receiveEnergy(data.getInt("internalFe"), false);
    }
}
