/*
 * Builds the drop recipe index by walking the block registry, choosing up to eight representative
 * states per block and rolling its loot table for each state and tool scenario. build drives the
 * loop: representativeStates trims the state list, DropScenario.fastScenariosFor picks tools, and
 * sampleScenarioDetailed rolls the table several times per pair and folds the drops into per-item
 * Stats keyed by StackKey. Tables that LootPotentialExtractor flags as depending on a real block
 * entity are not rolled; their statically listed items are emitted with zero samples instead.
 * Every recipe carries the block's item stack from sourceStackFor.
 */
package dev.garrerix.jeidrops.common.scan;

import dev.garrerix.jeidrops.JEIDrops;
import dev.garrerix.jeidrops.common.data.BlockDropRecipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public final class DropIndexBuilder {
    /**
     * Cap on sampled states per block; blocks with more possible states are reduced to the default
     * state plus states holding the greatest value of listed properties.
     */
    static final int MAX_STATES_PER_BLOCK = 8;

    private DropIndexBuilder() {
    }

    /**
     * Returns one recipe per distinct item per selected state per scenario, using the overworld as
     * the loot level. Blocks are skipped when they are air, have no registry key, use the empty
     * loot table or have no item form; only the rest count toward the logged totals.
     */
    public static List<BlockDropRecipe> build(MinecraftServer server) {
        long startNanos = System.nanoTime();
        ServerLevel level = server.overworld();
        // getOrThrow makes the whole build fail if Silk Touch or Fortune is missing from the
        // server's enchantment registry.
        HolderLookup.RegistryLookup<Enchantment> enchantments = server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Holder.Reference<Enchantment> silkTouch = enchantments.getOrThrow(Enchantments.SILK_TOUCH);
        Holder.Reference<Enchantment> fortune = enchantments.getOrThrow(Enchantments.FORTUNE);

        List<BlockDropRecipe> result = new ArrayList<>();
        int blocks = 0;
        int states = 0;
        int skippedStates = 0;
        int scenariosSampled = 0;
        int suppressedSelfDrops = 0;

        for (Block block : BuiltInRegistries.BLOCK) {
            if (block == Blocks.AIR) {
                continue;
            }

            ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
            if (blockId == null) {
                continue;
            }

            ResourceKey<LootTable> lootTableKey = block.getLootTable();
            if (lootTableKey == null || BuiltInLootTables.EMPTY.equals(lootTableKey)) {
                continue;
            }

            ResourceLocation lootTableId = lootTableKey.location();
            LootTable lootTable = server.reloadableRegistries().getLootTable(lootTableKey);
            ItemStack sourceStack = sourceStackFor(block);
            if (sourceStack.isEmpty()) {
                continue;
            }

            blocks++;
            List<BlockState> selectedStates = representativeStates(block);
            // Counts states left out of sampling; max keeps this at zero when the possible list is
            // empty and the default state alone is returned.
            skippedStates += Math.max(0, block.getStateDefinition().getPossibleStates().size() - selectedStates.size());
            // Scenarios come from the default state's tags only, so they are built once per block
            // and reused for every selected state.
            List<DropScenario> scenarios = DropScenario.fastScenariosFor(block, silkTouch, fortune);

            for (BlockState state : selectedStates) {
                states++;
                // Computed once per state and stored on each recipe as its state label.
                String stateText = state.toString();

                for (DropScenario scenario : scenarios) {
                    try {
                        SampledDrops sampled = sampleScenarioDetailed(level, lootTable, blockId, lootTableId, sourceStack, state, stateText, scenario);
                        result.addAll(sampled.recipes());
                        suppressedSelfDrops += sampled.suppressedSelfDrops();
                    } catch (Throwable t) {
                        JEIDrops.LOGGER.debug("Failed to sample loot table {} for {} with {}", lootTableId, blockId, scenario.label(), t);
                    }
                    // Counted whether the evaluation succeeded or not.
                    scenariosSampled++;
                }
            }
        }

        long millis = (System.nanoTime() - startNanos) / 1_000_000L;
        JEIDrops.LOGGER.info("JEI Drops scan complete: {} recipes from {} blocks / {} selected states / {} scenario evaluations in {} ms. Skipped {} unselected states and suppressed {} exact self-drops.", result.size(), blocks, states, scenariosSampled, millis, skippedStates, suppressedSelfDrops);
        return result;
    }

    /**
     * Blocks with at most eight states keep them all. Otherwise the default state comes first,
     * then for each listed property every state holding its greatest value is added until eight
     * are gathered. For example a crop with age 0 to 7 alone has 8 states and keeps all; add an
     * unlisted boolean property and it has 16, so the default state plus both age-7 states are
     * kept, three in all.
     */
    public static List<BlockState> representativeStates(Block block) {
        List<BlockState> possibleStates = block.getStateDefinition().getPossibleStates();
        if (possibleStates.isEmpty()) {
            return List.of(block.defaultBlockState());
        }
        if (possibleStates.size() <= MAX_STATES_PER_BLOCK) {
            return List.copyOf(possibleStates);
        }

        // The set drops duplicates, such as a default state that already holds a maximum value,
        // while keeping insertion order so the default state stays first.
        Set<BlockState> selected = new LinkedHashSet<>();
        BlockState defaultState = block.defaultBlockState();
        selected.add(defaultState);

        for (Property<?> property : block.getStateDefinition().getProperties()) {
            if (!isLikelyLootRelevantProperty(property.getName())) {
                continue;
            }
            addStateWithMaxPropertyValue(possibleStates, selected, property);
            if (selected.size() >= MAX_STATES_PER_BLOCK) {
                break;
            }
        }

        List<BlockState> out = new ArrayList<>(selected);
        if (out.size() > MAX_STATES_PER_BLOCK) {
            return List.copyOf(out.subList(0, MAX_STATES_PER_BLOCK));
        }
        return List.copyOf(out);
    }

    /**
     * Exact, case-sensitive match against a fixed name list; a property with any other name plays
     * no part in state selection.
     */
    private static boolean isLikelyLootRelevantProperty(String name) {
        return name.equals("age")
            || name.equals("stage")
            || name.equals("bites")
            || name.equals("honey_level")
            || name.equals("pickles")
            || name.equals("eggs")
            || name.equals("layers")
            || name.equals("level")
            || name.equals("berries")
            || name.equals("bottom")
            || name.equals("part")
            || name.equals("half")
            || name.equals("north")
            || name.equals("south")
            || name.equals("east")
            || name.equals("west")
            || name.equals("up")
            || name.equals("down");
    }

    /**
     * Finds the greatest value by compareTo among the property's possible values, then adds every
     * state holding it, in state-list order, until the set reaches eight. Raw types let one method
     * take any value type: a boolean's maximum is true, layers 1 to 8 gives 8, and enum values
     * compare by declaration order so the last constant wins.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void addStateWithMaxPropertyValue(List<BlockState> possibleStates, Set<BlockState> selected, Property property) {
        Comparable max = null;
        for (Object rawValue : property.getPossibleValues()) {
            if (rawValue instanceof Comparable value && (max == null || value.compareTo(max) > 0)) {
                max = value;
            }
        }
        if (max == null) {
            return;
        }

        for (BlockState state : possibleStates) {
            Object value = state.getValue(property);
            if (max.equals(value)) {
                selected.add(state);
                if (selected.size() >= MAX_STATES_PER_BLOCK) {
                    return;
                }
            }
        }
    }

    /**
     * Wrapper that keeps only the recipes of the detailed result.
     */
    static List<BlockDropRecipe> sampleScenario(ServerLevel level, LootTable lootTable, ResourceLocation blockId, ResourceLocation lootTableId, ItemStack sourceStack, BlockState state, String stateText, DropScenario scenario) {
        return sampleScenarioDetailed(level, lootTable, blockId, lootTableId, sourceStack, state, stateText, scenario).recipes();
    }

    /**
     * Rolls the table with the state, a fresh tool copy and an origin at the centre of block
     * position zero, returning one recipe per distinct item and components. Counts within one roll
     * are summed per item first, so two stacks of the same item in a roll count as one hit. The
     * mean divides by all samples, including rolls without the item: 4 rolls yielding 2, 0, 1 and
     * 3 give hits 3, min 1, max 3 and mean 1.5.
     */
    static SampledDrops sampleScenarioDetailed(ServerLevel level, LootTable lootTable, ResourceLocation blockId, ResourceLocation lootTableId, ItemStack sourceStack, BlockState state, String stateText, DropScenario scenario) {
        Map<StackKey, Stats> stats = new HashMap<>();

        // Flagged tables are not rolled; only the hand or no-tool scenario emits their listed
        // items, once per state, and every other scenario returns nothing.
        if (LootPotentialExtractor.likelyRequiresRealBlockEntity(level.getServer(), lootTableId)) {
            if (!isPrimaryPotentialFallbackScenario(scenario)) {
                return new SampledDrops(List.of(), 0);
            }

            List<BlockDropRecipe> recipes = new ArrayList<>();
            addPotentialOutputsMissedBySampling(level.getServer(), lootTableId, blockId, sourceStack, stateText, "possible", stats, recipes);
            return new SampledDrops(recipes, 0);
        }

        // At least one roll even when a scenario asks for zero or fewer, which also keeps the
        // mean's divisor above zero.
        int samples = Math.max(1, scenario.samples());
        for (int i = 0; i < samples; i++) {
            LootParams.Builder builder = new LootParams.Builder(level)
                    .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(BlockPos.ZERO))
                    .withParameter(LootContextParams.BLOCK_STATE, state)
                    .withParameter(LootContextParams.TOOL, scenario.tool().copy());

            LootParams params = builder.create(LootContextParamSets.BLOCK);
            List<ItemStack> drops = DropScanManager.runQuietlyDuringLootSimulation(() -> lootTable.getRandomItems(params));

            Map<StackKey, Integer> countThisSample = new HashMap<>();
            for (ItemStack drop : drops) {
                // Empty stacks are skipped so they never become keys.
                if (drop.isEmpty()) {
                    continue;
                }
                StackKey key = StackKey.of(drop);
                countThisSample.merge(key, drop.getCount(), Integer::sum);
            }

            for (Map.Entry<StackKey, Integer> entry : countThisSample.entrySet()) {
                stats.computeIfAbsent(entry.getKey(), ignored -> new Stats()).record(entry.getValue());
            }
        }

        List<BlockDropRecipe> recipes = new ArrayList<>();
        int suppressedSelfDrops = 0;

        for (Map.Entry<StackKey, Stats> entry : stats.entrySet()) {
            Stats s = entry.getValue();
            ItemStack output = entry.getKey().stack.copy();
            // Shown count is the largest per-roll count, floored at 1 so the stack stays
            // non-empty.
            output.setCount(Math.max(1, s.max));

            recipes.add(new BlockDropRecipe(
                    blockId,
                    lootTableId,
                    sourceStack,
                    output,
                    stateText,
                    scenario.label(),
                    samples,
                    s.hits,
                    s.min,
                    s.max,
                    (double) s.total / samples
            ));
        }

        return new SampledDrops(recipes, suppressedSelfDrops);
    }

    private static boolean isPrimaryPotentialFallbackScenario(DropScenario scenario) {
        // A null scenario or label becomes an empty string that matches neither word; lowercasing
        // makes the match case-insensitive.
        String label = scenario == null || scenario.label() == null ? "" : scenario.label().toLowerCase(Locale.ROOT);
        return label.contains("hand") || label.contains("no tool");
    }

    /**
     * Emits one placeholder recipe per statically listed item that is neither the block's own item
     * nor already a sampled key, with zero samples and hits, min and max 1 and mean 0, marking the
     * item as possible without sampled rates.
     */
    private static void addPotentialOutputsMissedBySampling(MinecraftServer server, ResourceLocation lootTableId, ResourceLocation blockId, ItemStack sourceStack, String stateText, String scenarioLabel, Map<StackKey, Stats> sampledStats, List<BlockDropRecipe> recipes) {
        for (Item item : LootPotentialExtractor.potentialItemOutputs(server, lootTableId)) {
            ItemStack potential = new ItemStack(item);
            if (potential.isEmpty() || ItemStack.isSameItemSameComponents(sourceStack, potential)) {
                continue;
            }

            StackKey potentialKey = StackKey.of(potential);
            if (sampledStats.containsKey(potentialKey)) {
                continue;
            }

            recipes.add(new BlockDropRecipe(
                    blockId,
                    lootTableId,
                    sourceStack,
                    potential,
                    stateText,
                    scenarioLabel,
                    0,
                    0,
                    1,
                    1,
                    0.0
            ));
        }
    }

    private static boolean isExactOneToOneSelfDrop(ItemStack sourceStack, ItemStack outputStack, Stats stats, int samples) {
        return stats.hits == samples
                && stats.min == 1
                && stats.max == 1
                && ItemStack.isSameItemSameComponents(sourceStack, outputStack);
    }

    /**
     * Recipes from one state and scenario plus a self-drop count that build adds to its logged
     * total.
     */
    record SampledDrops(List<BlockDropRecipe> recipes, int suppressedSelfDrops) {
    }

    /**
     * Prefers the block's own item, else the first BlockItem in the item registry that places this
     * block; EMPTY when neither exists, which makes build skip the block.
     */
    static ItemStack sourceStackFor(Block block) {
        if (block.asItem() != null && block.asItem() != Items.AIR) {
            return new ItemStack(block.asItem());
        }

        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem blockItem && blockItem.getBlock() == block) {
                return new ItemStack(item);
            }
        }

        return ItemStack.EMPTY;
    }

    /**
     * min starts at Integer.MAX_VALUE and only record lowers it, so it holds a real count once
     * hits is above zero; recipes are built only for keys recorded at least once.
     */
    private static final class Stats {
        int hits;
        int min = Integer.MAX_VALUE;
        int max = 0;
        int total;

        /**
         * Called once per roll that produced the item, with that roll's summed count.
         */
        void record(int count) {
            hits++;
            min = Math.min(min, count);
            max = Math.max(max, count);
            total += count;
        }
    }

    /**
     * Map key that compares item and data components but not count: the stored copy is set to
     * count 1 and equality uses isSameItemSameComponents. The hash combines the item's registry id
     * with the component map, so stacks differing only in count merge into one entry.
     */
    private static final class StackKey {
        final ItemStack stack;
        final int hash;

        private StackKey(ItemStack stack) {
            // Copied before the count change so the caller's drop stack keeps its count.
            this.stack = stack.copy();
            this.stack.setCount(1);
            this.hash = Objects.hash(BuiltInRegistries.ITEM.getKey(stack.getItem()), stack.getComponents());
        }

        static StackKey of(ItemStack stack) {
            return new StackKey(stack);
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof StackKey other && ItemStack.isSameItemSameComponents(this.stack, other.stack);
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }
}
