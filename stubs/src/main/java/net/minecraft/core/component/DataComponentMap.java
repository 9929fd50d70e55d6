// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.core.component;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * An item stack's data components, each stored in its saved NBT form under its type id, so equal
 * components compare, hash and print equal.
 */
public final class DataComponentMap {
    public static final String ENCHANTMENTS = "minecraft:enchantments";
    private final Map<String, Tag> components = new TreeMap<>();

    public Tag get(String type) {
        return components.get(type);
    }

    public void set(String type, Tag value) {
        components.put(type, value);
    }

    public boolean isEmpty() {
        return components.isEmpty();
    }

    public DataComponentMap copy() {
        DataComponentMap copy = new DataComponentMap();
        components.forEach((type, value) -> copy.components.put(type, value.copy()));
        return copy;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        components.forEach((type, value) -> tag.put(type, value.copy()));
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentMap other && components.equals(other.components);
    }

    @Override
    public int hashCode() {
        return components.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        components.forEach((type, value) -> out.append(out.length() > 1 ? ", " : "").append(type).append("=>").append(value));
        return out.append('}').toString();
    }
}
