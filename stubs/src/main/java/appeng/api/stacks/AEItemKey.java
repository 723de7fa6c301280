// Stand-in for AE2's AEItemKey: an item with its data components (count ignored).
package appeng.api.stacks;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class AEItemKey extends AEKey {
    private final ItemStack stack;
    private final int hash;

    private AEItemKey(ItemStack stack) {
        this.stack = stack;
        this.hash = stack.getItem().hashCode() * 31 + stack.getComponents().hashCode();
    }

    public static AEItemKey of(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : new AEItemKey(stack.copyWithCount(1));
    }

    public static AEItemKey of(Item item) {
        return of(new ItemStack(item));
    }

    static AEKey fromTag(HolderLookup.Provider registries, CompoundTag tag) {
        return of(ItemStack.parse(registries, tag).orElse(ItemStack.EMPTY));
    }

    static AEKey fromPacket(RegistryFriendlyByteBuf buf) {
        return of(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
    }

    public Item getItem() {
        return stack.getItem();
    }

    public ItemStack toStack() {
        return stack.copy();
    }

    public ItemStack toStack(int count) {
        return stack.copyWithCount(count);
    }

    @Override
    public AEKeyType getType() {
        return AEKeyType.items();
    }

    @Override
    public ResourceLocation getId() {
        return BuiltInRegistries.ITEM.getKey(getItem());
    }

    @Override
    public Component getDisplayName() {
        return stack.getHoverName();
    }

    @Override
    public ItemStack wrapForDisplayOrFilter() {
        return toStack();
    }

    @Override
    protected CompoundTag toTag(HolderLookup.Provider registries) {
        return (CompoundTag) stack.save(registries);
    }

    @Override
    protected void writeToPacket(RegistryFriendlyByteBuf buf) {
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey k && hash == k.hash && ItemStack.isSameItemSameComponents(stack, k.stack);
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
