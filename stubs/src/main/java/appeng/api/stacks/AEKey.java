// Stand-in for AE2's AEKey: what the ME network stores (an item, a fluid, ...), comparable by value.
package appeng.api.stacks;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public abstract class AEKey {
    private static final String TYPE_FIELD = "#t";

    public abstract AEKeyType getType();

    public abstract ResourceLocation getId();

    public abstract Component getDisplayName();

    protected abstract CompoundTag toTag(HolderLookup.Provider registries);

    protected abstract void writeToPacket(RegistryFriendlyByteBuf buf);

    public ItemStack wrapForDisplayOrFilter() {
        return ItemStack.EMPTY;
    }

    public final CompoundTag toTagGeneric(HolderLookup.Provider registries) {
        CompoundTag tag = toTag(registries);
        tag.putString(TYPE_FIELD, getType().getId().toString());
        return tag;
    }

    public static AEKey fromTagGeneric(HolderLookup.Provider registries, CompoundTag tag) {
        AEKeyType type = AEKeyType.fromId(ResourceLocation.tryParse(tag.getString(TYPE_FIELD)));
        return type == null ? null : type.loadKeyFromTag(registries, tag);
    }

    public static void writeKey(RegistryFriendlyByteBuf buf, AEKey key) {
        buf.writeResourceLocation(key.getType().getId());
        key.writeToPacket(buf);
    }

    public static AEKey readKey(RegistryFriendlyByteBuf buf) {
        return AEKeyType.fromId(buf.readResourceLocation()).readFromPacket(buf);
    }

    @Override
    public String toString() {
        return getType() + "/" + getId();
    }
}
