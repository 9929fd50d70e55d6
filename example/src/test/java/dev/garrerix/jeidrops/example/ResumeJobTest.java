/*
 * Checks how a non-forced scan start handles a partial cache built from a real complete one. One
 * shared host runs a forced rescan before all tests, and the cache it saves becomes the template.
 * Each test then clears the cache, writes an edited copy marked incomplete, starts a scan on the
 * server thread and waits for the next "scan finished" log line. The tests share one host and one
 * log, so they compare counts taken before and after each step rather than starting from zero.
 */
package dev.garrerix.jeidrops.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.garrerix.jeidrops.common.scan.DropScanManager;

import java.nio.file.Files;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ResumeJobTest {
    static TestWorld world;
    static ExampleHost host;
    static JsonObject complete;

    @BeforeAll
    static void scanOnce() throws Exception {
        // Auto scan is off, so the only scans are the ones this class starts.
        world = new TestWorld(TestWorld.config(false, 1, 1, 100));
        host = world.start(false);
        host.handleLine("jeidrops rescan");
        // finished() counts log lines, so a count of exactly one means the rescan is done and no
        // other scan has finished.
        TestWorld.await("first scan", () -> finished() == 1);
        complete = json();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void cursorPastTheEndResumesClampedAndFinishesAtOnce() throws Exception {
        JsonObject done = resume(o -> {
            // The cursor and every processed counter sit far past any real total, for example
            // index 1000; the assertions below expect the resumed scan to clamp each one back to
            // its total.
            o.addProperty("cursorTargetIndex", 1000);
            for (String counter : new String[] {"Blocks", "States", "Scenarios"}) {
                o.addProperty("processed" + counter, 5000);
            }
        });
        assertTrue(world.logged("Resuming JEI Drops partial scan"));
        // Nothing was sampled again, and progress never passes 100%.
        assertEquals(complete.get("count"), done.get("count"));
        assertEquals(done.get("totalBlocks"), done.get("cursorTargetIndex"));
        assertEquals(done.get("totalBlocks"), done.get("processedBlocks"));
        assertEquals(done.get("totalStates"), done.get("processedStates"));
        assertEquals(done.get("totalPlannedScenarios"), done.get("processedScenarios"));
    }

    @Test
    void foreignOrCursorlessPartialStartsFromZero() throws Exception {
        // The resume count is taken before both edits, so the final equality proves that neither
        // partial was resumed.
        long resumed = SyncJobTest.count(world, "Resuming JEI Drops partial scan");
        resume(o -> o.addProperty("scanSignature", "0"));
        assertTrue(world.logged("Ignoring JEI Drops partial cache: scan signature changed"));
        resume(o -> o.addProperty("cursorStateIndex", -1));
        assertTrue(world.logged("Ignoring JEI Drops partial cache: it has no resumable cursor fields"));
        assertEquals(resumed, SyncJobTest.count(world, "Resuming JEI Drops partial scan"));
    }

    /** Replaces the index with a partial made from the complete cache, resumes, returns the result. */
    private static JsonObject resume(Consumer<JsonObject> change) throws Exception {
        // Clears first, so the only cache file the scan can find is the partial written below.
        host.handleLine("jeidrops clear-cache");
        // deepCopy keeps each edit off the shared template that later calls copy again.
        JsonObject partial = complete.deepCopy();
        partial.addProperty("complete", false);
        change.accept(partial);
        Files.createDirectories(world.cacheFile().getParent());
        Files.writeString(world.cacheFile(), partial.toString());
        // Taken before the start, so waiting for the count to grow catches this scan's finish even
        // though earlier lines stay in the log.
        long before = finished();
        MinecraftServer server = host.server();
        // Runs as a server task with force false, which is the start path that reads a partial
        // cache; join returns startScan's boolean.
        assertTrue(server.submit(() -> DropScanManager.startScan(server, false)).join());
        TestWorld.await("scan after resume", () -> finished() > before);
        return json();
    }

    private static long finished() {
        return SyncJobTest.count(world, "JEI Drops scan finished");
    }

    private static JsonObject json() {
        return JsonParser.parseString(TestWorld.read(world.cacheFile())).getAsJsonObject();
    }
}
