// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** One value per property; each combination exists once, so states compare by identity. */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition definition;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values, StateDefinition definition) {
        this.block = block;
        this.values = Map.copyOf(values);
        this.definition = definition;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(TagKey<Block> tag) {
        return Block.isInTag(block, tag);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + block);
        }
        return property.getValueClass().cast(value);
    }

    /**
     * Finds the matching state by scanning every state of the block on each call, whereas the game
     * looks it up in a neighbour table built once per state.
     */
    public <T extends Comparable<T>> BlockState setValue(Property<T> property, T value) {
        for (BlockState state : definition.getPossibleStates()) {
            boolean match = Objects.equals(state.values.get(property), value);
            for (Map.Entry<Property<?>, Comparable<?>> entry : values.entrySet()) {
                match &= entry.getKey() == property || entry.getValue().equals(state.values.get(entry.getKey()));
            }
            if (match) {
                return state;
            }
        }
        throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value + " on " + block);
    }

    /** The value's text form under the property's name, as block_state_property compares it. */
    public String getValueName(String propertyName) {
        for (Property<?> property : definition.getProperties()) {
            if (property.getName().equals(propertyName)) {
                return property.valueName(values.get(property));
            }
        }
        return null;
    }

    @Override
    public String toString() {
        if (values.isEmpty()) {
            return block.toString();
        }
        StringJoiner joined = new StringJoiner(",", "[", "]");
        for (Property<?> property : definition.getProperties()) {
            joined.add(property.getName() + "=" + property.valueName(values.get(property)));
        }
        return block + joined.toString();
    }
}
