/*
 * Checks that the JEI block-drop category shows exactly the client's latest index: after the first
 * sync, again after a rescan, whose index has to replace the old one, and empty after clear-cache
 * returns 1. Each wait counts "index ready on client" log lines, so the second check waits for a
 * second index.
 */
package dev.garrerix.jeidrops.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.garrerix.jeidrops.client.jei.BlockDropCategory;
import dev.garrerix.jeidrops.common.data.BlockDropRecipe;
import dev.garrerix.jeidrops.common.data.DropRecipeStore;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ClientJeiPluginTest {
    @Test
    void categoryShowsExactlyTheLatestIndex() throws Exception {
        TestWorld world = new TestWorld(TestWorld.config(true, 1, 1, 100));
        ExampleHost host = world.start(false);
        try {
            awaitClientIndex(world, 1);
            host.handleLine("jei");
            // The category header must carry the title Block Drops and a 16x16 icon.
            assertTrue(world.out.stream().anyMatch(l -> l.startsWith("JEI category jeidrops:block_drops: Block Drops, icon 16x16,")), world.out::toString);
            assertShowsClientIndex(host);

            // The rescan's index must replace the shown one, not add to it.
            host.handleLine("jeidrops rescan");
            awaitClientIndex(world, 2);
            assertShowsClientIndex(host);

            assertEquals(1, host.handleLine("jeidrops clear-cache"));
            assertEquals(List.of(), host.recipeManager().getVisibleRecipes(BlockDropCategory.TYPE));
        } finally {
            host.stop();
        }
    }

    private static void awaitClientIndex(TestWorld world, long count) {
        // Counting log lines means an earlier index cannot satisfy the wait, for example count 2
        // after the rescan.
        TestWorld.await("client index #" + count,
                () -> world.log.stream().filter(l -> l.contains("JEI Drops index ready on client")).count() >= count);
    }

    private static void assertShowsClientIndex(ExampleHost host) {
        List<BlockDropRecipe> visible = host.recipeManager().getVisibleRecipes(BlockDropCategory.TYPE);
        assertFalse(visible.isEmpty());
        // The sizes must be equal, so a leftover earlier index added to the new one makes this
        // fail.
        assertEquals(DropRecipeStore.serverSize(), visible.size());
        // Recipes compare by identity: JEI must show the very objects the client store holds.
        assertEquals(Set.copyOf(DropRecipeStore.clientSnapshot()), Set.copyOf(visible));
    }
}
