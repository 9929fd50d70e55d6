/*
 * Runs one host with auto scan on and a two-tick delay over a world that has an extra datapack,
 * recording the thread name of every log line from before startup. The tests only read that record
 * and the saved cache. One checks the order and threads of the scan's stages and that the cache,
 * the server store and the client store agree. The other checks how a block-entity loot table
 * appears in the index. Nothing is rescanned, so both tests see the same single scan.
 */
package dev.garrerix.jeidrops.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.garrerix.jeidrops.common.data.BlockDropRecipe;
import dev.garrerix.jeidrops.common.data.DropRecipeStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.registries.BuiltInRegistries;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** One host whose automatic scan runs once; the tests only read what it left. */
class ServerScanTest {
    /**
     * Entries have the form "thread: message". Several threads append to it while the tests read,
     * hence the copy-on-write list.
     */
    private static final List<String> threadLog = new CopyOnWriteArrayList<>();
    private static TestWorld world;
    private static ExampleHost host;

    @BeforeAll
    static void scan() throws Exception {
        // The two-tick initial delay is what the "delay=2 ticks" line checked below expects.
        world = new TestWorld(TestWorld.config(true, 2, 2, 100));
        // A later pack's chest table: the example's, plus a pool with a stick.
        Path packs = world.gameDir.resolve("world").resolve("datapacks");
        Path chest = Path.of("data", "minecraft", "loot_table", "blocks", "chest.json");
        JsonObject table = JsonParser.parseString(TestWorld.read(packs.resolve("example").resolve(chest))).getAsJsonObject();
        // Appends a one-roll pool whose only entry is a stick to the copied table.
        table.getAsJsonArray("pools").add(JsonParser.parseString("{\"rolls\":1.0,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"minecraft:stick\"}]}"));
        // Files.createDirectories returns the directory it made, so chest.json is resolved inside
        // it.
        Files.writeString(Files.createDirectories(packs.resolve("zz_test").resolve(chest).getParent()).resolve("chest.json"), table.toString());
        // Records which thread logged each line.
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        AbstractAppender threads = new AbstractAppender("threads", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                threadLog.add(event.getThreadName() + ": " + event.getMessage().getFormattedMessage());
            }
        };
        threads.start();
        // Attached to the root logger at ALL; updateLoggers makes loggers that already exist pick
        // it up.
        context.getConfiguration().getRootLogger().addAppender(threads, Level.ALL, null);
        context.updateLoggers();
        // The appender must be in place before start, because the scheduled line is logged during
        // startup.
        host = world.start(false);
        TestWorld.await("scan finished", () -> world.logged("JEI Drops scan finished"));
        ExampleHost.clientCatchUp();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void scanRunsInStagesSavesAndReachesPlayer() {
        int scheduled = at("Server thread: JEI Drops scan scheduled: force=false, delay=2 ticks");
        int prepared = at("Prepared JEI Drops dynamic scan target list");
        // Preparation must be logged off the server thread.
        assertFalse(threadLog.get(prepared).startsWith("Server thread"));
        // The "starting" partial holds nothing yet: all sampling comes after, on the server thread.
        int starting = at("Server thread: Saved JEI Drops partial cache: 0 recipes");
        int started = at("Server thread: JEI Drops scan started:");
        int saved = at("Server thread: Saved JEI Drops cache:");
        int finished = at("Server thread: JEI Drops scan finished:");
        // Positions in threadLog give the order, and at() locates each stage by its first matching
        // line.
        assertTrue(scheduled < prepared && prepared < starting && starting < started && started < saved && saved < finished);
        assertTrue(cache().get("complete").getAsBoolean());
        assertEquals(DropRecipeStore.serverSize(), cache().get("count").getAsInt());
        assertEquals(DropRecipeStore.serverSize(), DropRecipeStore.clientSize());
    }

    @Test
    void blockEntityTableIsListedNotRolled() {
        List<BlockDropRecipe> chest = DropRecipeStore.serverSnapshot().stream()
                .filter(recipe -> recipe.sourceBlockId().toString().equals("minecraft:chest")).toList();
        // Only the stick, once: the chest item itself is the source and left out.
        assertEquals(1, chest.size());
        assertEquals("minecraft:stick", BuiltInRegistries.ITEM.getKey(chest.get(0).outputStack().getItem()).toString());
        assertEquals("possible", chest.get(0).scenario());
        // Zero samples goes with the "possible" scenario: the entry is listed from the table, not
        // rolled.
        assertEquals(0, chest.get(0).samples());
        assertEquals(0, cache().get("failures").getAsInt());
    }

    private static JsonObject cache() {
        return JsonParser.parseString(TestWorld.read(world.cacheFile())).getAsJsonObject();
    }

    /**
     * orElseThrow fails the test when no line contains the text; indexOf then returns that first
     * match's position.
     */
    private static int at(String text) {
        return threadLog.indexOf(threadLog.stream().filter(line -> line.contains(text)).findFirst().orElseThrow());
    }
}
