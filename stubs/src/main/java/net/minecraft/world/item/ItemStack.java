// Stand-in for Minecraft's ItemStack: an item, a count and its data components, saved to NBT and sent as bytes.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.*;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

@SuppressWarnings("unchecked")
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    public static final Codec<ItemStack> OPTIONAL_CODEC =
            Codec.of(s -> s.isEmpty() ? new CompoundTag() : saveTag(s), t -> ((CompoundTag) t).isEmpty() ? EMPTY : load(t));
    /** Count (0 = empty), item id, then the network-synchronized components as (id, value). */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            StreamCodec.of(ItemStack::write, ItemStack::read);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    /**
     * The maximum comes from the item's default here; Minecraft reads the stack's own max stack
     * size component, so a stack whose components change that limit behaves differently.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        ItemStack part = copyWithCount(k);
        shrink(k);
        return part;
    }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, n);
        c.components.putAll(components);
        return c;
    }

    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    public <T> T set(DataComponentType<T> type, T value) { return value == null ? remove(type) : (T) components.put(type, value); }
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }
    public DataComponentMap getComponents() { return new DataComponentMap(components); }
    public void applyComponents(DataComponentMap map) { components.putAll(map.asMap()); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    public Component getHoverName() { return getItem().getName(this); }

    /**
     * Only the name and the item's appendHoverText lines are listed; Minecraft's tooltip adds
     * further lines from the stack's components.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        return lines;
    }

    /**
     * Always empty in this stub; Minecraft asks the item for its tooltip image.
     */
    public Optional<Object> getTooltipImage() { return Optional.empty(); }

    public ItemStack getCraftingRemainingItem() {
        Item r = getItem().getCraftingRemainingItem();
        return r == null ? EMPTY : new ItemStack(r);
    }

    /**
     * An empty stack is saved here as the air id with count 0; Minecraft's save throws for an
     * empty stack.
     */
    public Tag save(HolderLookup.Provider registries) { return saveTag(this); }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        try {
            return Optional.of(load(tag));
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }

    private static Tag saveTag(ItemStack s) {
        CompoundTag t = new CompoundTag();
        t.putString("id", BuiltInRegistries.ITEM.getKey(s.getItem()).toString());
        t.putInt("count", s.getCount());
        CompoundTag comps = new CompoundTag();
        s.components.forEach((type, v) -> {
            if (type.codec() != null) comps.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), ((Codec<Object>) type.codec()).encode(v));
        });
        if (!comps.isEmpty()) t.put("components", comps);
        return t;
    }

    private static ItemStack load(Tag tag) {
        CompoundTag t = (CompoundTag) tag;
        ResourceLocation id = ResourceLocation.parse(t.getString("id"));
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == Items.AIR) throw new IllegalArgumentException("Unknown item " + id);
        ItemStack s = new ItemStack(item, t.contains("count") ? t.getInt("count") : 1);
        CompoundTag comps = t.getCompound("components");
        for (String k : comps.getAllKeys()) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(k));
            if (type == null || type.codec() == null) throw new IllegalArgumentException("Unknown component " + k);
            s.components.put(type, type.codec().decode(comps.get(k)));
        }
        return s;
    }

    /**
     * Items and component types are named by resource location strings here, and only present
     * components are written; Minecraft writes numeric registry ids and a component patch that can
     * also list removed components.
     */
    private static void write(RegistryFriendlyByteBuf buf, ItemStack s) {
        buf.writeVarInt(s.getCount());
        if (s.isEmpty()) return;
        buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(s.item));
        List<DataComponentType<?>> synced = s.components.keySet().stream().filter(t -> t.streamCodec() != null).toList();
        buf.writeVarInt(synced.size());
        for (DataComponentType<?> type : synced) {
            buf.writeResourceLocation(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
            ((StreamCodec<RegistryFriendlyByteBuf, Object>) type.streamCodec()).encode(buf, s.components.get(type));
        }
    }

    private static ItemStack read(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ItemStack s = new ItemStack(BuiltInRegistries.ITEM.get(buf.readResourceLocation()), count);
        for (int n = buf.readVarInt(); n > 0; n--) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(buf.readResourceLocation());
            s.components.put(type, type.streamCodec().decode(buf));
        }
        return s;
    }

    public String toString() { return getCount() + " " + getItem(); }
}
