/*
 * One host with auto scan off and a non-operator player serves three tests. They check the startup
 * wiring, that no scan is scheduled, and how the commands answer. The filter is checked in setup
 * before any scan runs, and each test waits for any scan it started to end. That is what lets the
 * tests run in any order against the same host and log.
 */
package dev.garrerix.jeidrops.example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.garrerix.jeidrops.common.data.DropRecipeStore;
import dev.garrerix.jeidrops.common.scan.DropScanManager;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** autoScan = false, a non-operator player; each test leaves no scan running. */
class ServerStartTest {
    private static TestWorld world;
    private static ExampleHost host;
    /**
     * Set once in start(): whether the root logger's filter text names
     * QuietLootSimulationLogFilter.
     */
    private static boolean filteredAtStart;

    @BeforeAll
    static void start() throws Exception {
        world = new TestWorld(TestWorld.config(false, 1, 1, 100));
        host = world.start(false);
        // Read before any scan, since sampling installs the filter too.
        filteredAtStart = String.valueOf(((LoggerContext) LogManager.getContext(false)).getConfiguration()
                .getRootLogger().getFilter()).contains("QuietLootSimulationLogFilter");
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void modStartReadsConfigInstallsFilterAndRegistersPayloads() {
        assertTrue(filteredAtStart);
        // autoScan = false can only come from the test's config file: the default is true.
        assertTrue(world.logged("JEI Drops automatic startup scan is disabled by config"));
        // A result of 1 means the rescan started a scan.
        assertEquals(1, host.handleLine("jeidrops rescan"));
        TestWorld.await("index on client", () -> DropScanManager.isReady()
                && DropRecipeStore.clientSize() > 0 && DropRecipeStore.clientSize() == DropRecipeStore.serverSize());
    }

    @Test
    void autoScanOffScansNothing() {
        // With initialAutoScanDelayTicks = 1 a scheduled scan would have started by now.
        ServerSupport.ticks(host, 6);
        // Either text would be in the log if a scan had been scheduled.
        assertFalse(world.logged("scan scheduled") || world.logged("force=false"));
    }

    @Test
    void commandsAnswerAndNeedLevelTwo() {
        // Log position before the commands, so since() only searches the lines they produce.
        int from = world.log.size();
        // One server task, so the scan the first rescan starts is still active for the rest.
        int[] results = host.server().submit(() -> Stream.of("jeidrops rescan", "jeidrops rescan", "jeidrops clear-cache", "jeidrops cache clear")
                .mapToInt(line -> host.server().getCommands().performPrefixedCommand(host.server().createCommandSourceStack(), line))
                .toArray()).join();
        // The first rescan starts (1). The second is refused while that scan runs (0), and so are
        // both clear forms (0).
        assertArrayEquals(new int[] {1, 0, 0, 0}, results);
        assertTrue(since(from, "INFO JEI Drops scan preparation started off-thread: force=true") && since(from, "INFO JEI Drops scan started.")
                && since(from, "INFO A JEI Drops scan is already running.")
                && since(from, "INFO JEI Drops cache was not cleared because a scan is active."));
        // Waits for the scan to end so it cannot overlap the stats and clear checks.
        TestWorld.await("scan finished", DropScanManager::isReady);

        // The stats command returns the number of indexed recipes.
        int size = host.handleLine("jeidrops stats");
        assertTrue(size > 0 && size == DropRecipeStore.serverSize());
        assertTrue(since(from, "INFO JEI Drops: idle; ready=true; indexedRecipes=" + size));
        // Moves the mark so the cache path line is looked for only after this command.
        from = world.log.size();
        assertEquals(1, host.handleLine("jeidrops cache path"));
        assertTrue(since(from, "INFO JEI Drops cache path: " + world.cacheFile()));

        for (String clear : List.of("jeidrops clear-cache", "jeidrops cache clear")) {
            // Each clear form gets a fresh index to delete. It must leave no file, an empty server
            // store, and an empty index on the client.
            host.handleLine("jeidrops rescan");
            TestWorld.await("index on client", () -> DropScanManager.isReady() && DropRecipeStore.clientSize() > 0);
            assertEquals(1, host.handleLine(clear));
            assertFalse(Files.exists(world.cacheFile()));
            assertEquals(0, DropRecipeStore.serverSize());
            TestWorld.await("empty index on client", () -> DropRecipeStore.clientSize() == 0);
        }

        // The slash form is typed by the non-operator player; it returns 0, and the player sees
        // "Unknown or incomplete command".
        assertEquals(0, host.handleLine("/jeidrops stats"));
        assertTrue(world.out.stream().anyMatch(line -> line.startsWith("[Dev sees] Unknown or incomplete command")));
    }

    /**
     * Prefix match: each captured line starts with its level, for example "INFO JEI Drops scan
     * started.".
     */
    private static boolean since(int from, String start) {
        return world.log.subList(from, world.log.size()).stream().anyMatch(logged -> logged.startsWith(start));
    }
}
