// Stand-in for AppFlux's FluxKey: an AE key for energy, so ME storage can hold FE.
package com.glodblock.github.appflux.common.me.key;

import java.util.Locale;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import com.glodblock.github.appflux.common.me.key.type.EnergyType;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class FluxKey extends AEKey {
    public static final AEKeyType TYPE = new AEKeyType(ResourceLocation.fromNamespaceAndPath("appflux", "flux"),
            (registries, tag) -> of(EnergyType.valueOf(tag.getString("energy"))),
            buf -> of(EnergyType.values()[buf.readVarInt()]));

    private final EnergyType energy;

    private FluxKey(EnergyType energy) {
        this.energy = energy;
    }

    public static FluxKey of(EnergyType energy) {
        return new FluxKey(energy);
    }

    @Override
    public AEKeyType getType() {
        return TYPE;
    }

    @Override
    public ResourceLocation getId() {
        return ResourceLocation.fromNamespaceAndPath("appflux", energy.name().toLowerCase(Locale.ROOT));
    }

    @Override
    public Component getDisplayName() {
        return Component.literal(energy.name());
    }

    @Override
    protected CompoundTag toTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("energy", energy.name());
        return tag;
    }

    @Override
    protected void writeToPacket(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(energy.ordinal());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluxKey k && k.energy == energy;
    }

    @Override
    public int hashCode() {
        return energy.hashCode();
    }
}
