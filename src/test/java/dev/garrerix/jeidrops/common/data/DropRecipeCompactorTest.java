/*
 * Checks DropRecipeCompactor.compactEquivalentScenarios on recipes of one slab block. Plain
 * self-drops vanish, state variants that differ only in attachment properties collapse into one
 * row, and scenarios with the same result merge under one joined label. Each result is rendered as
 * output, scenario, block state, hits/samples, min-max and average. The root locale keeps the
 * two-decimal average independent of the machine's locale.
 */
package dev.garrerix.jeidrops.common.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Locale;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class DropRecipeCompactorTest {
    static final ResourceLocation ID = ResourceLocation.withDefaultNamespace("slab");
    static final Item SLAB = Registry.register(BuiltInRegistries.ITEM, ID, new Item());
    static final Item GEM = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace("gem"), new Item());
    /**
     * S is the slab's block-state prefix; each state string adds bracketed properties after it.
     */
    static final String HAND = "hand / no tool", SILK = "silk touch pickaxe", S = "Block{minecraft:slab}";

    // A recipe of the slab block (source stack: one slab).
    static BlockDropRecipe r(ItemStack out, String state, String scenario, int samples, int hits, int min, int max, double avg) {
        // The source id, the loot table id and the one-slab source stack all point at the slab, so
        // a slab output counts as a self-drop.
        return new BlockDropRecipe(ID, ID, new ItemStack(SLAB), out, state, scenario, samples, hits, min, max, avg);
    }

    static BlockDropRecipe r(Item out, String scenario, int samples, int hits) {
        // An exact single drop: min, max and average are all 1, and there is no block state.
        return r(new ItemStack(out), "", scenario, samples, hits, 1, 1, 1);
    }

    static List<String> compact(BlockDropRecipe... in) {
        return DropRecipeCompactor.compactEquivalentScenarios(List.of(in)).stream().map(x -> String.format(Locale.ROOT,
                "%s %s %s %d/%d %d-%d %.2f", x.outputStack().getItem(), x.scenario(), x.blockState(),
                x.hitSamples(), x.samples(), x.minCount(), x.maxCount(), x.averageCount())).toList();
    }

    @Test
    void boringSelfDropsAreSuppressed() {
        // A plain exact self-drop hides the same self-drop under silk touch too.
        assertEquals(List.of("minecraft:gem hand / no tool  4/4 1-1 1.00"),
                compact(r(SLAB, HAND, 4, 4), r(SLAB, SILK, 2, 2), r(GEM, HAND, 4, 4)));
        // A pickaxe that drops two slabs on every sample is still a plain self-drop and is hidden.
        assertEquals(List.of("minecraft:gem pickaxe  4/4 1-1 1.00"),
                compact(r(new ItemStack(SLAB, 2), "", "pickaxe", 4, 4, 2, 2, 2), r(GEM, "pickaxe", 4, 4)));
        // A self-drop missing some samples is kept, and then silk touch's is not boring either.
        assertEquals(List.of("minecraft:slab hand / no tool  2/4 1-1 1.00", "minecraft:slab silk touch pickaxe  2/2 1-1 1.00"),
                compact(r(SLAB, HAND, 4, 2), r(SLAB, SILK, 2, 2)));
    }

    @Test
    void attachmentOnlyStateVariantsCollapse() {
        // The two states that carry waterlogged fold into one row under the collapsed marker,
        // while the two half=top states stay as their own rows after it.
        String c = DropRecipeCompactor.COLLAPSED_ATTACHMENT_STATE_VARIANTS;
        // Output counts differ; samples and hits add up, min/max span, average is weighted (10*1 + 30*2) / 40.
        assertEquals(List.of("minecraft:gem hand / no tool " + c + " 35/40 1-3 1.75",
                        "minecraft:gem hand / no tool " + S + "[facing=north,half=top] 4/4 1-1 1.00",
                        "minecraft:gem hand / no tool " + S + "[facing=south,half=top] 4/4 1-1 1.00"),
                compact(r(new ItemStack(GEM), S + "[facing=north,waterlogged=true]", HAND, 10, 5, 1, 1, 1),
                        r(new ItemStack(GEM, 3), S + "[facing=south,waterlogged=false]", HAND, 30, 30, 2, 3, 2),
                        r(new ItemStack(GEM), S + "[facing=north,half=top]", HAND, 4, 4, 1, 1, 1),
                        r(new ItemStack(GEM), S + "[facing=south,half=top]", HAND, 4, 4, 1, 1, 1)));
    }

    @Test
    void scenariosWithIdenticalResultsMergeInRankOrder() {
        // Five scenarios that always drop exactly one gem merge into a row showing 8/8, not the
        // sum of their samples. Their label is joined in rank order whatever the input order.
        // Fortune III differs in range (1-2), so it stays alone.
        assertEquals(List.of("minecraft:gem hand / no tool + pickaxe + silk touch pickaxe + fortune I pickaxe + fortune II pickaxe  8/8 1-1 1.00",
                        "minecraft:gem fortune III pickaxe  16/16 1-2 1.50"),
                compact(r(GEM, "fortune II pickaxe", 8, 8), r(GEM, "pickaxe", 4, 4), r(GEM, SILK, 2, 2), r(GEM, HAND, 4, 4),
                        r(GEM, "fortune I pickaxe", 8, 8), r(new ItemStack(GEM), "", "fortune III pickaxe", 16, 16, 1, 2, 1.5)));
    }
}
