/*
 * Shrinks a list of block drop recipes in three passes that run in a fixed order. First, exact
 * self-drops are removed where a plain acquisition scenario already shows them. Next, recipes that
 * differ only in attachment or orientation block state are folded into one, with their sample
 * statistics combined. Then the recipes are grouped by scenario, and scenarios with identical
 * result sets are merged under one joined label. Item stacks are compared through string keys, and
 * insertion-ordered maps keep the output in order of first appearance in the input.
 */
package dev.garrerix.jeidrops.common.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class DropRecipeCompactor {
    /**
     * Stored in the blockState field of merged recipes. It has no '[' so normalizedBlockState
     * reduces it to "" and hasOnlyAttachmentStateKeys treats it as attachment-only.
     */
    public static final String COLLAPSED_ATTACHMENT_STATE_VARIANTS = "<jeidrops:collapsed_attachment_state_variants>";

    private DropRecipeCompactor() {
    }

    /**
     * A null input gives an empty list, and a one-element input gives an immutable copy unchanged.
     * Otherwise the result holds one recipe per representative of each equivalent-scenario group,
     * each carrying the merged label.
     */
    public static List<BlockDropRecipe> compactEquivalentScenarios(List<BlockDropRecipe> input) {
        if (input == null || input.size() < 2) {
            return input == null ? List.of() : List.copyOf(input);
        }

        // Self-drop suppression runs before collapsing because SelfDropKey matches the raw block
        // state exactly, and collapsing replaces that state with the marker string.
        List<BlockDropRecipe> filteredInput = suppressBoringSelfDrops(input);
        filteredInput = collapseEquivalentAttachmentStateVariants(filteredInput);

        // Either filtering pass can shrink the list below two, and then there is nothing left to
        // merge.
        if (filteredInput.size() < 2) {
            return filteredInput;
        }

        // Every recipe sharing block, loot table, counted source stack, normalized state and label
        // forms one scenario's result set.
        Map<ScenarioKey, List<BlockDropRecipe>> byScenario = new LinkedHashMap<>();
        for (BlockDropRecipe recipe : filteredInput) {
            byScenario.computeIfAbsent(ScenarioKey.of(recipe), ignored -> new ArrayList<>()).add(recipe);
        }

        Map<EquivalentScenarioKey, EquivalentScenarioGroup> equivalent = new LinkedHashMap<>();
        for (Map.Entry<ScenarioKey, List<BlockDropRecipe>> entry : byScenario.entrySet()) {
            List<BlockDropRecipe> recipes = entry.getValue();
            if (recipes.isEmpty()) {
                continue;
            }

            // The key leaves out the source block and the label and adds the sorted result
            // signature. So "hand" and "pickaxe" with identical outputs land in one group, and so
            // can different blocks that share a loot table and source stack.
            EquivalentScenarioKey key = EquivalentScenarioKey.of(entry.getKey(), recipes);
            equivalent.computeIfAbsent(key, ignored -> new EquivalentScenarioGroup())
                    .add(entry.getKey().scenario(), recipes);
        }

        List<BlockDropRecipe> out = new ArrayList<>(filteredInput.size());
        for (EquivalentScenarioGroup group : equivalent.values()) {
            // Yields "default" when every label in the group is blank.
            String mergedScenario = mergeScenarioLabels(group.scenarios());
            for (BlockDropRecipe recipe : group.representativeRecipes()) {
                // Everything except the label is taken from the representative recipe, including
                // its original unnormalized block state and its sample counts.
                out.add(new BlockDropRecipe(
                        recipe.sourceBlockId(),
                        recipe.lootTableId(),
                        recipe.sourceStack(),
                        recipe.outputStack(),
                        recipe.blockState(),
                        mergedScenario,
                        recipe.samples(),
                        recipe.hitSamples(),
                        recipe.minCount(),
                        recipe.maxCount(),
                        recipe.averageCount()
                ));
            }
        }

        return out;
    }

    /**
     * Recipes whose state holds only attachment keys share a key without block id or state, so
     * their variants merge. The output key ignores count, so stacks that differ only in count
     * still merge. Any other recipe gets a key that includes block id, raw state and counted
     * output, so it merges only with an identical twin.
     */
    private static List<BlockDropRecipe> collapseEquivalentAttachmentStateVariants(List<BlockDropRecipe> input) {
        Map<StateVariantCollapseKey, List<BlockDropRecipe>> groups = new LinkedHashMap<>();
        for (BlockDropRecipe recipe : input) {
            if (!hasOnlyAttachmentStateKeys(recipe.blockState())) {
                groups.computeIfAbsent(StateVariantCollapseKey.unique(recipe), ignored -> new ArrayList<>()).add(recipe);
                continue;
            }

            groups.computeIfAbsent(StateVariantCollapseKey.of(recipe), ignored -> new ArrayList<>()).add(recipe);
        }

        boolean changed = false;
        List<BlockDropRecipe> out = new ArrayList<>(input.size());
        for (List<BlockDropRecipe> group : groups.values()) {
            if (group.size() <= 1) {
                out.addAll(group);
                continue;
            }

            changed = true;
            out.add(mergeAttachmentStateVariantGroup(group));
        }

        // When nothing merged, the result is an immutable copy of the input. Otherwise each merged
        // recipe sits where its group first appeared.
        return changed ? out : List.copyOf(input);
    }

    /**
     * Sample and hit counts are summed only over recipes with samples. The average is weighted by
     * samples, so A (10 samples, avg 1.0) and B (30 samples, avg 2.0) give (10 + 60) / 40 = 1.75.
     * Recipes with zero samples still widen the min and max.
     */
    private static BlockDropRecipe mergeAttachmentStateVariantGroup(List<BlockDropRecipe> group) {
        BlockDropRecipe first = group.get(0);
        int samples = 0;
        int hitSamples = 0;
        int minCount = Integer.MAX_VALUE;
        int maxCount = 0;
        double weightedAverageTotal = 0.0;
        int weightedAverageSamples = 0;

        for (BlockDropRecipe recipe : group) {
            if (recipe.samples() > 0) {
                samples += recipe.samples();
                hitSamples += recipe.hitSamples();
                weightedAverageTotal += recipe.averageCount() * recipe.samples();
                weightedAverageSamples += recipe.samples();
            }

            minCount = Math.min(minCount, recipe.minCount());
            maxCount = Math.max(maxCount, recipe.maxCount());
        }

        if (minCount == Integer.MAX_VALUE) {
            minCount = first.minCount();
        }

        // maxCount starts at 0, so an all-zero or negative maximum falls back to the first
        // recipe's value.
        if (maxCount <= 0) {
            maxCount = first.maxCount();
        }

        // When no recipe has samples, the plain mean of the averages is used instead.
        double average = weightedAverageSamples > 0
                ? weightedAverageTotal / weightedAverageSamples
                : group.stream().mapToDouble(BlockDropRecipe::averageCount).average().orElse(first.averageCount());

        // The stacks and label come from the first recipe; the label is the same for the whole
        // group because it is part of the key. The output stack keeps the first recipe's count
        // even if others differed.
        return new BlockDropRecipe(
                first.sourceBlockId(),
                first.lootTableId(),
                first.sourceStack(),
                first.outputStack(),
                COLLAPSED_ATTACHMENT_STATE_VARIANTS,
                first.scenario(),
                samples,
                hitSamples,
                minCount,
                maxCount,
                average
        );
    }

    /**
     * Reads the text between the first '[' and the last ']' as comma-separated key=value pairs. A
     * token without '=' is taken whole as the key. Blank input or a missing bracket counts as
     * attachment-only. "[east=true,north=false,waterlogged=false]" returns true, while adding
     * "half=top" returns false.
     */
    private static boolean hasOnlyAttachmentStateKeys(String rawState) {
        if (rawState == null || rawState.isBlank()) {
            return true;
        }

        int start = rawState.indexOf('[');
        int end = rawState.lastIndexOf(']');
        if (start < 0 || end <= start) {
            return true;
        }

        String inner = rawState.substring(start + 1, end).trim();
        if (inner.isEmpty()) {
            return true;
        }

        for (String token : inner.split(",")) {
            String piece = token.trim();
            if (piece.isEmpty()) {
                continue;
            }

            int equals = piece.indexOf('=');
            String key = equals < 0 ? piece : piece.substring(0, equals).trim();
            if (!isAttachmentVariantStateKey(key)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Matching is case-insensitive, and the values of directional keys do not matter here, unlike
     * in isLowSignalStateKey.
     */
    private static boolean isAttachmentVariantStateKey(String key) {
        String lower = key == null ? "" : key.toLowerCase(Locale.ROOT);
        return lower.equals("waterlogged")
                || lower.equals("facing")
                || lower.equals("horizontal_facing")
                || lower.equals("north")
                || lower.equals("south")
                || lower.equals("east")
                || lower.equals("west")
                || lower.equals("up")
                || lower.equals("down");
    }

    /**
     * Works in two passes. The first records, for each self-drop key, whether any recipe with that
     * key has a plain scenario. The second removes every exact self-drop with such a key,
     * including silk or fortune variants, and also removes plain multi-count self-drops on their
     * own. Stone dropping itself once under both "hand" and "silk touch" removes both.
     */
    private static List<BlockDropRecipe> suppressBoringSelfDrops(List<BlockDropRecipe> input) {
        Map<SelfDropKey, Boolean> hasPlainSelfDrop = new LinkedHashMap<>();
        for (BlockDropRecipe recipe : input) {
            if (!isExactSelfDrop(recipe)) {
                continue;
            }

            SelfDropKey key = SelfDropKey.of(recipe);
            if (isPlainAcquisitionScenario(recipe.scenario())) {
                // TRUE overrides an earlier FALSE, and putIfAbsent never downgrades TRUE, so the
                // outcome does not depend on input order.
                hasPlainSelfDrop.put(key, Boolean.TRUE);
            } else {
                hasPlainSelfDrop.putIfAbsent(key, Boolean.FALSE);
            }
        }

        List<BlockDropRecipe> out = new ArrayList<>(input.size());
        for (BlockDropRecipe recipe : input) {
            if (isExactSelfDrop(recipe) && Boolean.TRUE.equals(hasPlainSelfDrop.get(SelfDropKey.of(recipe)))) {
                continue;
            }
            if (isBoringPlainMultiSelfDrop(recipe)) {
                continue;
            }
            out.add(recipe);
        }

        return out;
    }

    /**
     * Holds only when there were samples, every sample hit, the count is fixed, and the output has
     * the same item and components as the source.
     */
    private static boolean isExactSelfDrop(BlockDropRecipe recipe) {
        if (recipe.samples() <= 0) {
            return false;
        }
        if (recipe.hitSamples() != recipe.samples()) {
            return false;
        }
        if (recipe.minCount() != recipe.maxCount()) {
            return false;
        }
        return ItemStack.isSameItemSameComponents(recipe.sourceStack(), recipe.outputStack());
    }

    /**
     * Narrows exact self-drops to those yielding exactly one item.
     */
    private static boolean isExactOneToOneSelfDrop(BlockDropRecipe recipe) {
        return isExactSelfDrop(recipe) && recipe.minCount() == 1;
    }

    /**
     * A self-drop that gives a fixed count above one under a plain scenario is removed even when
     * no SelfDropKey match exists.
     */
    private static boolean isBoringPlainMultiSelfDrop(BlockDropRecipe recipe) {
        return isExactSelfDrop(recipe)
                && recipe.minCount() > 1
                && isPlainAcquisitionScenario(recipe.scenario());
    }

    /**
     * Excluding words win over including ones, so "silk touch hand" is not plain. "hand" and "no
     * tool" match anywhere in the label, but tool names must be the whole label, so "diamond
     * pickaxe" is not plain.
     */
    private static boolean isPlainAcquisitionScenario(String rawScenario) {
        String scenario = rawScenario == null ? "" : rawScenario.toLowerCase(Locale.ROOT).trim();
        if (scenario.contains("silk")
                || scenario.contains("fortune")
                || scenario.contains("shears")
                || scenario.contains("possible")) {
            return false;
        }

        return scenario.contains("hand")
                || scenario.contains("no tool")
                || scenario.equals("pickaxe")
                || scenario.equals("axe")
                || scenario.equals("shovel")
                || scenario.equals("hoe");
    }

    /**
     * Drops low-signal keys and sorts the rest case-insensitively.
     * "stone_slab[waterlogged=false,type=double]" becomes "type=double". Missing brackets or
     * nothing kept gives "".
     */
    private static String normalizedBlockState(String raw) {
        if (raw == null || raw.isBlank()) {
            return "";
        }

        int start = raw.indexOf('[');
        int end = raw.lastIndexOf(']');
        if (start < 0 || end <= start) {
            return "";
        }

        String inner = raw.substring(start + 1, end).trim();
        if (inner.isEmpty()) {
            return "";
        }

        List<String> kept = new ArrayList<>();
        for (String token : inner.split(",")) {
            String piece = token.trim();
            if (piece.isEmpty()) {
                continue;
            }

            int equals = piece.indexOf('=');
            String key = equals < 0 ? piece : piece.substring(0, equals).trim();
            String value = equals < 0 ? "" : piece.substring(equals + 1).trim();

            // Low-signal state keys are left out of the scenario identity.
            if (isLowSignalStateKey(key, value)) {
                continue;
            }

            kept.add(piece);
        }

        if (kept.isEmpty()) {
            return "";
        }

        // Sorting makes the order of properties in the source string irrelevant to scenario
        // identity.
        kept.sort(String.CASE_INSENSITIVE_ORDER);
        return String.join(",", kept);
    }

    private static boolean isLowSignalStateKey(String key, String value) {
        String lower = key == null ? "" : key.toLowerCase(Locale.ROOT);
        String lowerValue = value == null ? "" : value.toLowerCase(Locale.ROOT);

        return switch (lower) {
            case "distance",
                 "persistent",
                 "waterlogged",
                 "powered",
                 "lit",
                 "open",
                 "snowy",
                 "occupied",
                 "triggered",
                 "unstable",
                 "inverted",
                 "hanging",
                 "attached",
                 "disarmed",
                 "short",
                 "locked",
                 "enabled",
                 "conditional",
                 "extended",
                 "drag",
                 "signal_fire",
                 "in_wall",
                 "berries",
                 "bottom",
                 "eye",
                 "facing",
                 "horizontal_facing",
                 "age",
                 "stage",
                 "growth",
                 "level",
                 "treasure",
                 "mossy",
                 "color",
                 "colour",
                 "dye_color",
                 "variant",
                 "shape",
                 "half",
                 "axis",
                 "part",
                 "mode",
                 "rotation",
                 "moisture",
                 "snow_layers",
                 "layers",
                 "delay",
                 "charges",
                 "has_book",
                 "has_bottle_0",
                 "has_bottle_1",
                 "has_bottle_2" -> true;
            // A connection side matters only when it is present; false is treated as noise.
            case "north", "south", "east", "west", "up", "down" ->
                    lowerValue.equals("false");
            default -> false;
        };
    }

    /**
     * Splits each label on " + " (spaces required on both sides) so already merged labels flatten,
     * removes duplicates and sorts by rank, then by name. {"silk touch", "hand + pickaxe"} gives
     * "hand + pickaxe + silk touch".
     */
    private static String mergeScenarioLabels(Set<String> labels) {
        LinkedHashSet<String> exploded = new LinkedHashSet<>();

        for (String label : labels) {
            if (label == null || label.isBlank()) {
                continue;
            }

            for (String part : label.split("\\s+\\+\\s+")) {
                if (!part.isBlank()) {
                    exploded.add(part.trim());
                }
            }
        }

        if (exploded.isEmpty()) {
            return "default";
        }

        if (exploded.size() == 1) {
            return exploded.iterator().next();
        }

        List<String> sorted = new ArrayList<>(exploded);
        sorted.sort(
                Comparator
                        .comparingInt(DropRecipeCompactor::scenarioRank)
                        .thenComparing(String.CASE_INSENSITIVE_ORDER)
        );

        return String.join(" + ", sorted);
    }

    /**
     * Checks run in order and the first match wins, so "silk touch hand" ranks 0. The trailing
     * space keeps "fortune ii pickaxe" from matching the "fortune i " test. Unmatched labels rank
     * 90 and sort last.
     */
    private static int scenarioRank(String scenarioRaw) {
        String scenario = scenarioRaw == null ? "" : scenarioRaw.toLowerCase(Locale.ROOT);

        if (scenario.contains("hand") || scenario.contains("no tool")) {
            return 0;
        }
        if (scenario.equals("shears")) {
            return 10;
        }
        if (scenario.equals("pickaxe")) {
            return 11;
        }
        if (scenario.equals("axe")) {
            return 12;
        }
        if (scenario.equals("shovel")) {
            return 13;
        }
        if (scenario.equals("hoe")) {
            return 14;
        }
        if (scenario.contains("silk")) {
            return 20;
        }
        if (scenario.contains("fortune i ") || scenario.endsWith("fortune i pickaxe")) {
            return 31;
        }
        if (scenario.contains("fortune ii ") || scenario.endsWith("fortune ii pickaxe")) {
            return 32;
        }
        if (scenario.contains("fortune iii ") || scenario.endsWith("fortune iii pickaxe")) {
            return 33;
        }
        if (scenario.contains("fortune")) {
            return 39;
        }
        return 90;
    }

    /**
     * Joins the registry id (or the description id when none is found), the count or 0, and the
     * component map's string form. Null and empty stacks share the key "<empty>".
     */
    private static String stackKey(ItemStack stack, boolean includeCount) {
        if (stack == null || stack.isEmpty()) {
            return "<empty>";
        }

        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String components = stack.getComponents().toString();
        return (itemId == null ? stack.getDescriptionId() : itemId.toString())
                + "|" + (includeCount ? stack.getCount() : 0)
                + "|" + components;
    }

    /**
     * Chance and average are scaled by 100000 and rounded, so 0.333333 becomes 33333 and tiny
     * float differences compare equal. Sorting makes recipe order irrelevant.
     */
    private static String resultSignature(List<BlockDropRecipe> recipes) {
        List<String> entries = new ArrayList<>();
        for (BlockDropRecipe recipe : recipes) {
            entries.add(stackKey(recipe.outputStack(), true)
                    + "|chance=" + Math.round(recipe.chance() * 100000.0)
                    + "|min=" + recipe.minCount()
                    + "|max=" + recipe.maxCount()
                    + "|avg=" + Math.round(recipe.averageCount() * 100000.0));
        }

        entries.sort(String::compareTo);
        return String.join("\n", entries);
    }

    /**
     * Uses the raw block state, so differently ordered but equal property strings count as
     * different keys.
     */
    private record SelfDropKey(
            ResourceLocation sourceBlockId,
            String sourceStackKey,
            String outputStackKey,
            String blockState
    ) {
        static SelfDropKey of(BlockDropRecipe recipe) {
            return new SelfDropKey(
                    recipe.sourceBlockId(),
                    stackKey(recipe.sourceStack(), true),
                    stackKey(recipe.outputStack(), true),
                    recipe.blockState()
            );
        }
    }

    private record StateVariantCollapseKey(
            ResourceLocation lootTableId,
            String sourceStackKey,
            String outputStackKey,
            String scenario,
            String unique
    ) {
        static StateVariantCollapseKey of(BlockDropRecipe recipe) {
            return new StateVariantCollapseKey(
                    recipe.lootTableId(),
                    stackKey(recipe.sourceStack(), true),
                    stackKey(recipe.outputStack(), false),
                    recipe.scenario(),
                    ""
            );
        }

        /**
         * The extra field separates non-attachment recipes by block, raw state and counted output.
         */
        static StateVariantCollapseKey unique(BlockDropRecipe recipe) {
            return new StateVariantCollapseKey(
                    recipe.lootTableId(),
                    stackKey(recipe.sourceStack(), true),
                    stackKey(recipe.outputStack(), false),
                    recipe.scenario(),
                    recipe.sourceBlockId() + "|" + recipe.blockState() + "|" + stackKey(recipe.outputStack(), true)
            );
        }
    }

    /**
     * Holds the normalized state, so recipes that differ only in low-signal properties fall into
     * the same scenario.
     */
    private record ScenarioKey(
            ResourceLocation sourceBlockId,
            ResourceLocation lootTableId,
            String sourceStackKey,
            String blockState,
            String scenario
    ) {
        static ScenarioKey of(BlockDropRecipe recipe) {
            return new ScenarioKey(
                    recipe.sourceBlockId(),
                    recipe.lootTableId(),
                    stackKey(recipe.sourceStack(), true),
                    normalizedBlockState(recipe.blockState()),
                    recipe.scenario()
            );
        }
    }

    private record EquivalentScenarioKey(
            ResourceLocation lootTableId,
            String sourceStackKey,
            String blockState,
            String resultSignature
    ) {
        static EquivalentScenarioKey of(ScenarioKey scenario, List<BlockDropRecipe> recipes) {
            return new EquivalentScenarioKey(
                    scenario.lootTableId(),
                    scenario.sourceStackKey(),
                    scenario.blockState(),
                    DropRecipeCompactor.resultSignature(recipes)
            );
        }
    }

    /**
     * Collects the labels of equivalent scenarios but keeps only the first scenario's recipes.
     * This is enough because the grouping key already proves the result signatures match.
     */
    private static final class EquivalentScenarioGroup {
        private final LinkedHashSet<String> scenarios = new LinkedHashSet<>();
        private final List<BlockDropRecipe> representativeRecipes = new ArrayList<>();

        /**
         * Later scenarios only add their label; the recipes stay those of the first scenario
         * added.
         */
        void add(String scenario, List<BlockDropRecipe> recipes) {
            scenarios.add(scenario);
            if (representativeRecipes.isEmpty()) {
                representativeRecipes.addAll(recipes);
            }
        }

        Set<String> scenarios() {
            return scenarios;
        }

        List<BlockDropRecipe> representativeRecipes() {
            return representativeRecipes;
        }
    }
}
