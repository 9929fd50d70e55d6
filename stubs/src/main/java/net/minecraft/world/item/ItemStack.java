// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

/** An item, a count and data components (here: enchantments). */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;
    private final DataComponentMap components;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this(item, count, new DataComponentMap());
    }

    private ItemStack(Item item, int count, DataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy());
    }

    public DataComponentMap getComponents() {
        return components;
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId();
    }

    /**
     * Custom-name and item-name components are not read, so the name is always the translated
     * description id. The game prefers those components when a stack has them.
     */
    public Component getHoverName() {
        return Component.translatable(getDescriptionId());
    }

    /** Keeps the higher level when the enchantment is already there, as the game does. */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        if (this == EMPTY) {
            return;
        }
        CompoundTag levels = enchantmentLevels().copy();
        String id = enchantment.key().location().toString();
        levels.putInt(id, Math.max(levels.getInt(id), level));
        CompoundTag component = new CompoundTag();
        component.put("levels", levels);
        components.set(DataComponentMap.ENCHANTMENTS, component);
    }

    public int getEnchantmentLevel(ResourceLocation enchantment) {
        return enchantmentLevels().getInt(enchantment.toString());
    }

    private CompoundTag enchantmentLevels() {
        return components.get(DataComponentMap.ENCHANTMENTS) instanceof CompoundTag tag ? tag.getCompound("levels") : new CompoundTag();
    }

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        if (!components.isEmpty()) {
            tag.put("components", components.save());
        }
        return tag;
    }

    /** Unknown items, counts out of 1..99, unknown components or enchantments give EMPTY. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        // A null tag gives EMPTY here, while the game's parseOptional calls isEmpty on the tag
        // directly and so does not accept null.
        if (tag == null || tag.isEmpty()) {
            return EMPTY;
        }
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return EMPTY;
        }
        int count = tag.contains("count") ? tag.getInt("count") : 1;
        if (count < 1 || count > 99) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), count);
        CompoundTag saved = tag.getCompound("components");
        for (String type : saved.getAllKeys()) {
            // Only the enchantments component is understood here, so any other saved component
            // makes the whole stack EMPTY. The game decodes every registered data component type
            // and gives EMPTY only when one fails to decode.
            if (!type.equals(DataComponentMap.ENCHANTMENTS) || !(saved.get(type) instanceof CompoundTag component)) {
                return EMPTY;
            }
            CompoundTag levels = component.getCompound("levels");
            for (String enchantmentId : levels.getAllKeys()) {
                ResourceLocation location = ResourceLocation.tryParse(enchantmentId);
                if (location == null || !(levels.get(enchantmentId) instanceof IntTag level) || level.value() < 1 || level.value() > 255) {
                    return EMPTY;
                }
                var holder = registries.lookupOrThrow(Registries.ENCHANTMENT).get(ResourceKey.create(Registries.ENCHANTMENT, location));
                if (holder.isEmpty()) {
                    return EMPTY;
                }
                stack.enchant(holder.get(), level.value());
            }
        }
        return stack;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.item == b.item && Objects.equals(a.components, b.components);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (components.isEmpty() ? "" : " " + components);
    }
}
