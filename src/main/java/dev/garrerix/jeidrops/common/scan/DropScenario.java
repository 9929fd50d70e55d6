/*
 * Describes one way of breaking a block for loot sampling: the label put on recipes, the tool
 * stack given to the loot context, and how many rolls to make. fastScenariosFor picks a subset
 * from the block's default-state tags, giving leaves their own hand, shears and hoe set with far
 * more rolls, while standardScenarios returns the full tool list. Tools are netherite items
 * enchanted in place by enchanted, and dedupe keeps the first scenario for each label.
 */
package dev.garrerix.jeidrops.common.scan;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record DropScenario(String label, ItemStack tool, int samples) {
    private static final int DEFAULT_SAMPLES = 4;
    private static final int DEFAULT_SILK_SAMPLES = 2;
    /**
     * Leaf hand, hoe and fortune-hoe scenarios take 768 rolls each, far above the 4 used
     * elsewhere, so low-chance entries in leaf tables are likely to appear in the sampled stats.
     */
    private static final int LEAF_RANDOM_SAMPLES = 768;
    private static final int LEAF_DETERMINISTIC_SAMPLES = 4;

    /** Full set of tool scenarios, regardless of block type. */
    public static List<DropScenario> standardScenarios(Holder<Enchantment> silkTouch, Holder<Enchantment> fortune) {
        List<DropScenario> out = new ArrayList<>();
        out.add(hand());
        out.add(shears());
        out.add(silkPickaxe(silkTouch));
        out.add(pickaxe());
        out.add(fortunePickaxe(fortune, 1));
        out.add(fortunePickaxe(fortune, 2));
        out.add(fortunePickaxe(fortune, 3));
        out.add(axe());
        out.add(shovel());
        out.add(hoe());
        return out;
    }

    /**
     * Smaller scenario set chosen from the block's mineable tags, so each block
     * is only sampled with the tools that plausibly apply to it.
     */
    public static List<DropScenario> fastScenariosFor(Block block, Holder<Enchantment> silkTouch, Holder<Enchantment> fortune) {
        // Tags are read from the default state only, so every state of the block shares one
        // scenario list.
        BlockState state = block.defaultBlockState();
        List<DropScenario> out = new ArrayList<>();

        // A block may carry several mineable tags, and each one adds its tool.
        boolean pickaxe = state.is(BlockTags.MINEABLE_WITH_PICKAXE);
        boolean axe = state.is(BlockTags.MINEABLE_WITH_AXE);
        boolean shovel = state.is(BlockTags.MINEABLE_WITH_SHOVEL);
        boolean hoe = state.is(BlockTags.MINEABLE_WITH_HOE);
        boolean leaves = state.is(BlockTags.LEAVES);

        // Leaves get hand, shears and hoe variants, with a high sample count for
        // the random-roll scenarios.
        if (leaves) {
            out.add(leafHand());
            out.add(shears());
            out.add(silkHoe(silkTouch));
            out.add(leafHoe());
            out.add(fortuneHoe(fortune, 1));
            out.add(fortuneHoe(fortune, 2));
            out.add(fortuneHoe(fortune, 3));
            return dedupe(out);
        }

        out.add(hand());

        // Shears are only tried on blocks without a mineable tool tag.
        if (!pickaxe && !axe && !shovel && !hoe) {
            out.add(shears());
        }

        // Added for every non-leaf block whether tagged or not, with only 2 rolls.
        out.add(silkPickaxe(silkTouch));

        if (pickaxe) {
            out.add(pickaxe());
            out.add(fortunePickaxe(fortune, 1));
            out.add(fortunePickaxe(fortune, 2));
            out.add(fortunePickaxe(fortune, 3));
        }

        if (axe) {
            out.add(axe());
        }

        if (shovel) {
            out.add(shovel());
        }

        if (hoe) {
            out.add(hoe());
        }

        return dedupe(out);
    }

    /**
     * Keeps the first scenario per label by linear search; a later scenario with a repeated label
     * is dropped along with its tool and roll count. No label repeats in the lists built here, so
     * they pass through in order.
     */
    private static List<DropScenario> dedupe(List<DropScenario> input) {
        List<DropScenario> out = new ArrayList<>();
        for (DropScenario scenario : input) {
            boolean seen = false;
            for (DropScenario existing : out) {
                if (existing.label().equals(scenario.label())) {
                    seen = true;
                    break;
                }
            }
            if (!seen) {
                out.add(scenario);
            }
        }
        return out;
    }

    private static DropScenario hand() {
        return new DropScenario("hand / no tool", ItemStack.EMPTY, DEFAULT_SAMPLES);
    }

    /**
     * Same label as hand, so recipes read alike, but with the leaf roll count.
     */
    private static DropScenario leafHand() {
        return new DropScenario("hand / no tool", ItemStack.EMPTY, LEAF_RANDOM_SAMPLES);
    }

    private static DropScenario shears() {
        return new DropScenario("shears", new ItemStack(Items.SHEARS), DEFAULT_SAMPLES);
    }

    private static DropScenario silkPickaxe(Holder<Enchantment> silkTouch) {
        return new DropScenario(
                "silk touch pickaxe",
                enchanted(Items.NETHERITE_PICKAXE.getDefaultInstance(), silkTouch, 1),
                DEFAULT_SILK_SAMPLES
        );
    }

    private static DropScenario silkHoe(Holder<Enchantment> silkTouch) {
        return new DropScenario(
                "silk touch hoe",
                enchanted(Items.NETHERITE_HOE.getDefaultInstance(), silkTouch, 1),
                DEFAULT_SAMPLES
        );
    }

    private static DropScenario pickaxe() {
        return new DropScenario("pickaxe", new ItemStack(Items.NETHERITE_PICKAXE), DEFAULT_SAMPLES);
    }

    private static DropScenario fortunePickaxe(Holder<Enchantment> fortune, int level) {
        // Level 3 and above gets 16 rolls, lower levels 8.
        int samples = level >= 3 ? 16 : 8;
        return new DropScenario(
                "fortune " + roman(level) + " pickaxe",
                enchanted(Items.NETHERITE_PICKAXE.getDefaultInstance(), fortune, level),
                samples
        );
    }

    private static DropScenario fortuneHoe(Holder<Enchantment> fortune, int level) {
        return new DropScenario(
                "fortune " + roman(level) + " hoe",
                enchanted(Items.NETHERITE_HOE.getDefaultInstance(), fortune, level),
                LEAF_RANDOM_SAMPLES
        );
    }

    private static DropScenario axe() {
        return new DropScenario("axe", new ItemStack(Items.NETHERITE_AXE), DEFAULT_SAMPLES);
    }

    private static DropScenario shovel() {
        return new DropScenario("shovel", new ItemStack(Items.NETHERITE_SHOVEL), DEFAULT_SAMPLES);
    }

    private static DropScenario hoe() {
        return new DropScenario("hoe", new ItemStack(Items.NETHERITE_HOE), DEFAULT_SAMPLES);
    }

    private static DropScenario leafHoe() {
        return new DropScenario("hoe", new ItemStack(Items.NETHERITE_HOE), LEAF_RANDOM_SAMPLES);
    }

    /**
     * Levels outside 1 to 3 fall back to decimal digits, so 4 gives "4".
     */
    private static String roman(int level) {
        return switch (level) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> Integer.toString(level);
        };
    }

    /**
     * Enchants the given stack in place and returns it; callers pass getDefaultInstance, a new
     * stack per call, so no two scenarios share a tool.
     */
    private static ItemStack enchanted(ItemStack stack, Holder<Enchantment> enchantment, int level) {
        stack.enchant(enchantment, level);
        return stack;
    }
}
