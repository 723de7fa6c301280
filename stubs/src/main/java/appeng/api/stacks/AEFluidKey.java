// Stand-in for AE2's AEFluidKey: a fluid, stored in the ME network in mB units.
package appeng.api.stacks;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class AEFluidKey extends AEKey {
    private final Fluid fluid;

    private AEFluidKey(Fluid fluid) {
        this.fluid = fluid;
    }

    public static AEFluidKey of(Fluid fluid) {
        return new AEFluidKey(fluid);
    }

    static AEKey fromTag(HolderLookup.Provider registries, CompoundTag tag) {
        return byId(ResourceLocation.tryParse(tag.getString("id")));
    }

    static AEKey fromPacket(RegistryFriendlyByteBuf buf) {
        return byId(buf.readResourceLocation());
    }

    /**
     * Keys here hold only the fluid, with no data components as AE2's fluid keys carry, so
     * equality and the saved tag see the fluid alone.
     */
    private static AEKey byId(ResourceLocation id) {
        Fluid f = id == null ? null : BuiltInRegistries.FLUID.get(id);
        return f == null ? null : of(f);
    }

    public Fluid getFluid() {
        return fluid;
    }

    @Override
    public AEKeyType getType() {
        return AEKeyType.fluids();
    }

    @Override
    public ResourceLocation getId() {
        return BuiltInRegistries.FLUID.getKey(fluid);
    }

    @Override
    public Component getDisplayName() {
        ResourceLocation id = getId();
        // The name is always built from a block translation key of the fluid id here, while AE2
        // takes the fluid's own description.
        return Component.translatable("block." + id.getNamespace() + "." + id.getPath());
    }

    @Override
    protected CompoundTag toTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", getId().toString());
        return tag;
    }

    @Override
    protected void writeToPacket(RegistryFriendlyByteBuf buf) {
        buf.writeResourceLocation(getId());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEFluidKey k && k.fluid == fluid;
    }

    @Override
    public int hashCode() {
        return fluid.hashCode();
    }
}
