// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * All states of a block: the product of its properties' values. Properties are ordered by name and
 * the first one varies slowest, as in the game.
 */
public final class StateDefinition {
    private final List<Property<?>> properties;
    private final List<BlockState> states;

    public StateDefinition(Block owner, Property<?>... properties) {
        List<Property<?>> sorted = new ArrayList<>(List.of(properties));
        sorted.sort(Comparator.comparing(Property::getName));
        this.properties = List.copyOf(sorted);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> property : this.properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> extended = new LinkedHashMap<>(combo);
                    extended.put(property, value);
                    next.add(extended);
                }
            }
            combos = next;
        }
        List<BlockState> built = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            built.add(new BlockState(owner, combo, this));
        }
        this.states = List.copyOf(built);
    }

    public List<BlockState> getPossibleStates() {
        return states;
    }

    public List<Property<?>> getProperties() {
        return properties;
    }
}
