/*
 * Checks the text forms a drop recipe gives for its chance, amount and average, using recipes that
 * differ only in samples, hits, min, max and average.
 */
package dev.garrerix.jeidrops.common.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class BlockDropRecipeTest {
    /**
     * Samples and hits feed the chance text; min, max and avg feed the amount and average texts.
     */
    static BlockDropRecipe r(int samples, int hits, int min, int max, double avg) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace("x");
        return new BlockDropRecipe(id, id, ItemStack.EMPTY, ItemStack.EMPTY, "", "hand", samples, hits, min, max, avg);
    }

    @Test
    void chanceTextThresholds() {
        // With no samples the chance is unknown, so the text claims only that the drop can happen.
        assertEquals("Possible", r(0, 0, 1, 1, 1).chanceText());
        // 99.96% would print "100.0%"; 99.94% still rounds to one decimal.
        assertEquals("100%", r(2500, 2499, 1, 1, 1).chanceText());
        assertEquals("99.9%", r(5000, 4997, 1, 1, 1).chanceText());
        // A nonzero chance that would print "0.0%"; an exact zero does print it.
        assertEquals("<0.1%", r(3000, 1, 1, 1, 1).chanceText());
        assertEquals("0.0%", r(4, 0, 0, 0, 0).chanceText());
        // 1 of 3 is 33.33%, which prints with one decimal.
        assertEquals("33.3%", r(3, 1, 1, 1, 1).chanceText());
    }

    @Test
    void amountAndAverageTexts() {
        assertEquals("?", r(0, 0, 0, 0, 0).amountText());
        // Known counts are shown even without samples.
        assertEquals("1-3", r(0, 0, 1, 3, 0).amountText());
        assertEquals("2", r(4, 4, 2, 2, 2).amountText());
        // Zero samples make the average unknown, even when an average value is given.
        assertEquals("?", r(0, 0, 1, 3, 2).averageText());
        // 2.0004 is close enough to a whole number to print without decimals; 2.002 is not, so it
        // keeps two.
        assertEquals("2", r(4, 4, 2, 2, 2.0004).averageText());
        assertEquals("2.00", r(4, 4, 2, 2, 2.002).averageText());
        assertEquals("1.50", r(4, 4, 1, 2, 1.5).averageText());
        // The short stats join the chance (2 of 4), the count range after an x, and the
        // two-decimal average.
        assertEquals("50.0% • x1-3 • avg 1.50", r(4, 2, 1, 3, 1.5).shortStatsText());
    }
}
