/*
 * Checks which break scenarios DropScenario.fastScenariosFor builds for a block, and in what
 * order. For each scenario it checks the label, sample count, tool item, and silk touch and
 * fortune levels. Block tags are bound once before the tests, giving each block a different mix:
 * leaves that are also hoe-mineable, an ore for the pickaxe, a log for the axe, dirt for the
 * shovel, a block for the hoe, a block tagged for both axe and shovel, and an untagged one.
 */
package dev.garrerix.jeidrops.common.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DropScenarioTest {
    /**
     * The enchantment holders come from a test registry access; levels are read back by the
     * registry key's location.
     */
    static final HolderLookup.RegistryLookup<Enchantment> ENCH = new RegistryAccess().lookupOrThrow(Registries.ENCHANTMENT);
    static final Holder<Enchantment> SILK = ENCH.getOrThrow(Enchantments.SILK_TOUCH);
    static final Holder<Enchantment> FORTUNE = ENCH.getOrThrow(Enchantments.FORTUNE);
    static final Block LEAVES = new Block(), ORE = new Block(), PLAIN = new Block(), LOG = new Block(),
            DIRT = new Block(), HAY = new Block(), MIXED = new Block();

    @BeforeAll
    static void bindTags() {
        // MIXED carries both the axe and shovel tags, and LEAVES both the leaves and hoe tags, to
        // show how overlapping tags are handled.
        Block.bindTags(Map.of(
                BlockTags.LEAVES, Set.of(LEAVES),
                BlockTags.MINEABLE_WITH_HOE, Set.of(LEAVES, HAY),
                BlockTags.MINEABLE_WITH_PICKAXE, Set.of(ORE),
                BlockTags.MINEABLE_WITH_AXE, Set.of(LOG, MIXED),
                BlockTags.MINEABLE_WITH_SHOVEL, Set.of(DIRT, MIXED)));
    }

    /**
     * Maps each scenario built for the block to one field, keeping the scenario order.
     */
    static <T> List<T> of(Block block, Function<DropScenario, T> field) {
        return DropScenario.fastScenariosFor(block, SILK, FORTUNE).stream().map(field).toList();
    }

    static List<Integer> levels(Block block, Holder<Enchantment> e) {
        // Reads the tool stack's level of the given enchantment by its registry location; a tool
        // without it reads 0.
        return of(block, s -> s.tool().getEnchantmentLevel(e.key().location()));
    }

    @Test
    void leavesGetHandShearsAndHoeVariantsWithLeafSampleCounts() {
        // Also hoe-tagged: the leaf set still wins.
        assertEquals(List.of("hand / no tool", "shears", "silk touch hoe", "hoe", "fortune I hoe", "fortune II hoe", "fortune III hoe"),
                of(LEAVES, DropScenario::label));
        // Shears and silk touch take 4 samples; hand and the plain and fortune hoes take 768.
        assertEquals(List.of(768, 4, 4, 768, 768, 768, 768), of(LEAVES, DropScenario::samples));
        var hoe = Items.NETHERITE_HOE;
        assertEquals(List.of(Items.AIR, Items.SHEARS, hoe, hoe, hoe, hoe, hoe), of(LEAVES, s -> s.tool().getItem()));
        assertEquals(List.of(0, 0, 1, 0, 0, 0, 0), levels(LEAVES, SILK));
        assertEquals(List.of(0, 0, 0, 0, 1, 2, 3), levels(LEAVES, FORTUNE));
    }

    @Test
    void pickaxeBlocksGetSilkPlainAndFortunePickaxesButNoShears() {
        assertEquals(List.of("hand / no tool", "silk touch pickaxe", "pickaxe", "fortune I pickaxe", "fortune II pickaxe", "fortune III pickaxe"),
                of(ORE, DropScenario::label));
        assertEquals(List.of(4, 2, 4, 8, 8, 16), of(ORE, DropScenario::samples));
        var pick = Items.NETHERITE_PICKAXE;
        assertEquals(List.of(Items.AIR, pick, pick, pick, pick, pick), of(ORE, s -> s.tool().getItem()));
        assertEquals(List.of(0, 1, 0, 0, 0, 0), levels(ORE, SILK));
        assertEquals(List.of(0, 0, 0, 1, 2, 3), levels(ORE, FORTUNE));
    }

    @Test
    void otherBlocksGetHandSilkPickaxeAndTheirTaggedToolsOrShears() {
        // An untagged block gets shears where a tagged block would get its tool.
        assertEquals(List.of("hand / no tool", "shears", "silk touch pickaxe"), of(PLAIN, DropScenario::label));
        assertEquals(List.of(4, 4, 2), of(PLAIN, DropScenario::samples));
        // A tagged block skips shears and gets its tool after silk touch.
        assertEquals(List.of("hand / no tool", "silk touch pickaxe", "axe"), of(LOG, DropScenario::label));
        assertEquals(List.of("hand / no tool", "silk touch pickaxe", "shovel"), of(DIRT, DropScenario::label));
        assertEquals(List.of("hand / no tool", "silk touch pickaxe", "hoe"), of(HAY, DropScenario::label));
        // Both of MIXED's tools appear, axe before shovel, and there are no shears.
        assertEquals(List.of(Items.AIR, Items.NETHERITE_PICKAXE, Items.NETHERITE_AXE, Items.NETHERITE_SHOVEL), of(MIXED, s -> s.tool().getItem()));
        // The hoe for a plain hoe-tagged block is netherite, as it is for leaves.
        assertEquals(Items.NETHERITE_HOE, of(HAY, s -> s.tool().getItem()).get(2));
    }
}
