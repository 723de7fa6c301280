// Stand-in for AE2's AEKeyType: a kind of key (items, fluids, add-on kinds) and how to read its keys back.
package appeng.api.stacks;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public final class AEKeyType {
    private static final Map<ResourceLocation, AEKeyType> TYPES = new HashMap<>();
    private static final AEKeyType ITEMS = new AEKeyType(ResourceLocation.fromNamespaceAndPath("ae2", "i"),
            AEItemKey::fromTag, AEItemKey::fromPacket);
    private static final AEKeyType FLUIDS = new AEKeyType(ResourceLocation.fromNamespaceAndPath("ae2", "f"),
            AEFluidKey::fromTag, AEFluidKey::fromPacket);

    private final ResourceLocation id;
    private final BiFunction<HolderLookup.Provider, CompoundTag, AEKey> fromTag;
    private final Function<RegistryFriendlyByteBuf, AEKey> fromPacket;

    public AEKeyType(ResourceLocation id, BiFunction<HolderLookup.Provider, CompoundTag, AEKey> fromTag,
            Function<RegistryFriendlyByteBuf, AEKey> fromPacket) {
        this.id = id;
        this.fromTag = fromTag;
        this.fromPacket = fromPacket;
        // Constructing a type registers it at once, and a second type with the same id silently
        // replaces the first in this stub; AE2 registers key types separately through
        // AEKeyTypes.register.
        TYPES.put(id, this);
    }

    public static AEKeyType items() {
        return ITEMS;
    }

    public static AEKeyType fluids() {
        return FLUIDS;
    }

    public static AEKeyType fromId(ResourceLocation id) {
        return id == null ? null : TYPES.get(id);
    }

    public ResourceLocation getId() {
        return id;
    }

    public AEKey loadKeyFromTag(HolderLookup.Provider registries, CompoundTag tag) {
        return fromTag.apply(registries, tag);
    }

    public AEKey readFromPacket(RegistryFriendlyByteBuf buf) {
        return fromPacket.apply(buf);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
