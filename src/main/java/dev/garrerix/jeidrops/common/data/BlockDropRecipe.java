/*
 * Holds one sampled drop result: the source block and loot table, the dropped item, the block
 * state and scenario label, and counts gathered over sampling runs. Stacks are copied on the way
 * in and on the way out, so callers never share an ItemStack instance with the recipe. The text
 * methods turn the sample counts into a chance, an amount range and an average for display.
 */
package dev.garrerix.jeidrops.common.data;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class BlockDropRecipe {
    private final ResourceLocation sourceBlockId;
    private final ResourceLocation lootTableId;
    private final ItemStack sourceStack;
    private final ItemStack outputStack;
    private final String blockState;
    private final String scenario;
    private final int samples;
    private final int hitSamples;
    private final int minCount;
    private final int maxCount;
    private final double averageCount;

    public BlockDropRecipe(
            ResourceLocation sourceBlockId,
            ResourceLocation lootTableId,
            ItemStack sourceStack,
            ItemStack outputStack,
            String blockState,
            String scenario,
            int samples,
            int hitSamples,
            int minCount,
            int maxCount,
            double averageCount
    ) {
        this.sourceBlockId = Objects.requireNonNull(sourceBlockId);
        this.lootTableId = Objects.requireNonNull(lootTableId);
        // Both stacks must be non-null; they are copied here and again in each getter.
        this.sourceStack = sourceStack.copy();
        this.outputStack = outputStack.copy();
        // A null state becomes empty and a null scenario becomes "default", so sorting and
        // scenario ranking never see null.
        this.blockState = blockState == null ? "" : blockState;
        this.scenario = scenario == null ? "default" : scenario;
        this.samples = samples;
        this.hitSamples = hitSamples;
        this.minCount = minCount;
        this.maxCount = maxCount;
        this.averageCount = averageCount;
    }

    public ResourceLocation sourceBlockId() {
        return sourceBlockId;
    }

    public ResourceLocation lootTableId() {
        return lootTableId;
    }

    public ItemStack sourceStack() {
        return sourceStack.copy();
    }

    public ItemStack outputStack() {
        return outputStack.copy();
    }

    public String blockState() {
        return blockState;
    }

    public String scenario() {
        return scenario;
    }

    public int samples() {
        return samples;
    }

    public int hitSamples() {
        return hitSamples;
    }

    public int minCount() {
        return minCount;
    }

    public int maxCount() {
        return maxCount;
    }

    public double averageCount() {
        return averageCount;
    }

    /**
     * hitSamples divided by samples; zero or negative samples give 0 instead of dividing by zero.
     */
    public double chance() {
        if (samples <= 0) return 0.0D;
        return (double) hitSamples / samples;
    }

    /**
     * With no samples the text says "Possible" instead of "0%". The limits match one-decimal
     * rounding: 99.97 would format as 100.0% and is shown as "100%", while 0.03 would format as
     * 0.0% and is shown as "<0.1%". An exact 0 still prints "0.0%".
     */
    public String chanceText() {
        if (samples <= 0) return "Possible";

        final double chance = chance() * 100.0D;
        if (chance >= 99.95D) return "100%";
        if (chance < 0.05D && chance > 0.0D) return "<0.1%";
        return String.format(Locale.ROOT, "%.1f%%", chance);
    }

    public String amountText() {
        // "?" appears only when samples, min and max are all non-positive. Otherwise min 1 and max
        // 3 give "1-3", and min equal to max at 2 gives "2".
        if (samples <= 0 && minCount <= 0 && maxCount <= 0) return "?";
        return minCount == maxCount
                ? Integer.toString(minCount)
                : minCount + "-" + maxCount;
    }

    public String averageText() {
        if (samples <= 0) return "?";
        // Averages within 0.001 of a whole number print as integers, so 2.0004 shows "2" while 2.5
        // shows "2.50".
        if (Math.abs(averageCount - Math.rint(averageCount)) < 0.001D) {
            return Integer.toString((int) Math.rint(averageCount));
        }
        return String.format(Locale.ROOT, "%.2f", averageCount);
    }

    public String shortStatsText() {
        // Joins the three texts, for example "50.0% • x1-3 • avg 2".
        return chanceText() + " • x" + amountText() + " • avg " + averageText();
    }
}
