/*
 * Starts a host as operator on a world whose complete cache comes from an earlier run in a
 * separate process. It checks that the cache alone fills the index, that the index reaches the
 * client at login, that the stats command answers with it, and that the delayed auto scan never
 * starts.
 */
package dev.garrerix.jeidrops.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.garrerix.jeidrops.common.data.DropRecipeStore;
import dev.garrerix.jeidrops.common.scan.DropScanManager;

import org.junit.jupiter.api.Test;

class ServerPrimedTest {
    @Test
    void completeCachePrimesIndexAndSkipsAutoScan() throws Exception {
        TestWorld world = new TestWorld(TestWorld.config(true, 1, 1, 100));
        // Recipe count read from the file the earlier run left; it is the expected size everywhere
        // below.
        int count = JsonParser.parseString(ServerSupport.earlierRunCache(world)).getAsJsonObject().get("count").getAsInt();
        ExampleHost host = world.start(true);
        try {
            assertTrue(world.logged("JEI Drops index primed from cache: " + count + " recipes"));
            assertTrue(world.logged("delayed scan skipped: complete cache/index is already ready"));
            TestWorld.await("index sent at login", () -> DropRecipeStore.clientSize() == count);
            // Typed by the operator player: level 2 is enough, and the result is the store size.
            assertEquals(count, host.handleLine("/jeidrops stats"));
            assertTrue(world.out.contains("[Dev sees] JEI Drops: idle; ready=true; indexedRecipes=" + count));
            // Six server loop passes, well past the one-tick initial delay, before checking that
            // nothing started.
            ServerSupport.ticks(host, 6);
            assertFalse(world.logged("preparation started") || DropScanManager.isScanning());
        } finally {
            host.stop();
        }
    }
}
