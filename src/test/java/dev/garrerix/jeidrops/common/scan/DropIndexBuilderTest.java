/*
 * Checks DropIndexBuilder.representativeStates. A block with at most eight states keeps all of
 * them. A larger block gives its default state, then states holding the top values of the
 * properties the builder treats as loot-relevant, capped at eight. BLOCK has 4·2·2 = 16 states.
 */
package dev.garrerix.jeidrops.common.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import org.junit.jupiter.api.Test;

class DropIndexBuilderTest {
    enum Color { RED, BLUE }

    enum Half { LOWER, UPPER }

    static final IntegerProperty AGE = IntegerProperty.create("age", 0, 3);
    static final EnumProperty<Color> COLOR = EnumProperty.create("color", Color.class);
    static final EnumProperty<Half> HALF = EnumProperty.create("half", Half.class);
    static final Block BLOCK = new Block(AGE, COLOR, HALF);

    /**
     * Sets all three properties, so any state of BLOCK can be named.
     */
    static BlockState st(int age, Color color, Half half) {
        return BLOCK.defaultBlockState().setValue(AGE, age).setValue(COLOR, color).setValue(HALF, half);
    }

    @Test
    void upToEightStatesAreAllKept() {
        // Age 0-7 gives exactly eight states, the largest count that is still kept whole.
        Block crop = new Block(IntegerProperty.create("age", 0, 7));
        assertEquals(crop.getStateDefinition().getPossibleStates(), DropIndexBuilder.representativeStates(crop));
    }

    @Test
    void moreStatesGiveDefaultThenMaxValuesOfLootRelevantPropertiesCappedAtEight() {
        // The default is neither the first nor a maximum state, so its place at the head of the
        // list comes only from being the default; withDefaultState changes the shared BLOCK.
        BlockState def = st(1, Color.BLUE, Half.LOWER);
        BLOCK.withDefaultState(def);
        // 16 states: max age (3) first, "color" is skipped, then half=upper until the cap.
        assertEquals(List.of(def,
                st(3, Color.RED, Half.LOWER), st(3, Color.RED, Half.UPPER), st(3, Color.BLUE, Half.LOWER), st(3, Color.BLUE, Half.UPPER),
                st(0, Color.RED, Half.UPPER), st(0, Color.BLUE, Half.UPPER), st(1, Color.RED, Half.UPPER)),
                DropIndexBuilder.representativeStates(BLOCK));
    }

    @Test
    void moreStatesWithoutRelevantPropertyGiveJustTheDefault() {
        // Rotation 0-15 gives 16 states and no property the builder keeps, so only the default
        // remains; state 5 is chosen so that it differs from the first state.
        Block sign = new Block(IntegerProperty.create("rotation", 0, 15));
        BlockState def = sign.getStateDefinition().getPossibleStates().get(5);
        sign.withDefaultState(def);
        assertEquals(List.of(def), DropIndexBuilder.representativeStates(sign));
    }
}
