/*
 * Tests the mod's cache loaders and one-shot index build against one example world started once
 * for the whole class. scanOnce waits until the mod logs that it saved its cache, and that file
 * becomes the baseline. The loader test rewrites the file with one change or more per case, then
 * checks DropCacheIo.load, whose non-empty result counts as loading a complete cache, and
 * DropCacheIo.loadPartial, whose non-null result counts as loading a partial one. The build test
 * runs DropIndexBuilder.build on the server thread and looks for expected drops by block, output,
 * scenario and state.
 */
package dev.garrerix.jeidrops.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.garrerix.jeidrops.common.data.BlockDropRecipe;
import dev.garrerix.jeidrops.common.scan.DropCacheIo;
import dev.garrerix.jeidrops.common.scan.DropIndexBuilder;

import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CacheJobTest {
    static TestWorld world;
    static ExampleHost host;

    @BeforeAll
    static void scanOnce() throws Exception {
        world = new TestWorld(TestWorld.config(true, 1, 1, 1));
        host = world.start(false);
        TestWorld.await("cache saved", () -> world.logged("Saved JEI Drops cache"));
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void loadersRejectMismatchedOrOversizedCaches() throws Exception {
        // The saved cache is parsed once, and every case starts from a deep copy of it.
        JsonObject base = JsonParser.parseString(TestWorld.read(world.cacheFile())).getAsJsonObject();
        Consumer<JsonObject> partial = o -> o.addProperty("complete", false);
        Consumer<JsonObject> oldVersion = o -> o.addProperty("version", 3);
        Consumer<JsonObject> otherMod = o -> o.addProperty("modVersion", "0.0.1");
        // Over the 1 MiB cap; the same recipes repeated keep the file otherwise valid.
        Consumer<JsonObject> big = o -> {
            JsonArray recipes = o.getAsJsonArray("recipes");
            JsonArray many = new JsonArray();
            // Adds the whole recipe array once per pass until there are at least 4000 entries;
            // with 30 recipes that is 134 passes and 4020 entries.
            while (many.size() < 4000) {
                many.addAll(recipes);
            }
            o.add("recipes", many);
        };
        // The untouched file loads as complete and is not offered as partial.
        assertLoads(base, "complete", true, false);
        // With complete=false only loadPartial accepts the file, so a scan can resume from it.
        assertLoads(base, "partial", false, true, partial);
        // Without the key a file counts as complete and is never resumable.
        assertLoads(base, "no complete key", true, false, o -> o.remove("complete"));
        // Version 3 and another modVersion are refused by both loaders, whether the file claims to
        // be complete or not.
        assertLoads(base, "old version", false, false, oldVersion);
        assertLoads(base, "old version partial", false, false, oldVersion, partial);
        assertLoads(base, "other mod version", false, false, otherMod);
        assertLoads(base, "other mod version partial", false, false, otherMod, partial);
        assertLoads(base, "too large", false, false, big);
        assertLoads(base, "too large partial", false, false, big, partial);
        // The oversized cases must leave one warning for the complete loader and one for the
        // partial loader.
        assertTrue(world.logged("Ignoring JEI Drops complete cache because it is too large"));
        assertTrue(world.logged("Ignoring JEI Drops partial cache because it is too large"));
    }

    @SafeVarargs
    private static void assertLoads(JsonObject base, String what, boolean complete, boolean partial, Consumer<JsonObject>... changes) throws Exception {
        // The copy keeps each case's changes out of base and out of the cases after it.
        JsonObject file = base.deepCopy();
        for (Consumer<JsonObject> change : changes) {
            change.accept(file);
        }
        // Every case overwrites the world's real cache file before both loaders read it.
        Files.writeString(world.cacheFile(), file.toString());
        MinecraftServer server = host.server();
        assertEquals(complete, !DropCacheIo.load(server).isEmpty(), what + ": load");
        assertEquals(partial, DropCacheIo.loadPartial(server) != null, what + ": loadPartial");
    }

    @Test
    void oneShotBuildRollsTheWorldsLootTables() {
        MinecraftServer server = host.server();
        // submit plus join runs the build on the server thread and blocks until the list is back.
        List<BlockDropRecipe> recipes = server.submit(() -> DropIndexBuilder.build(server)).join();
        assertTrue(has(recipes, "stone", "cobblestone", "hand / no tool", ""));
        // Fortune III on the ore formula yields more than one coal in some of 16 samples.
        assertTrue(recipes.stream().anyMatch(r -> r.sourceBlockId().getPath().equals("coal_ore")
                && r.outputStack().getItem().toString().equals("minecraft:coal")
                && r.scenario().equals("fortune III pickaxe") && r.maxCount() > 1));
        // Wheat drops wheat from the age=7 state, and the next line checks that the age=0 state
        // does not.
        assertTrue(has(recipes, "wheat", "wheat", "", "age=7"));
        assertFalse(has(recipes, "wheat", "wheat", "", "age=0"));
    }

    private static boolean has(List<BlockDropRecipe> recipes, String block, String output, String scenario, String state) {
        // A recipe matches on the block path, the output's "minecraft:" item id, the scenario's
        // prefix and a substring of the state, so an empty scenario or state matches any.
        return recipes.stream().anyMatch(r -> r.sourceBlockId().getPath().equals(block)
                && r.outputStack().getItem().toString().equals("minecraft:" + output)
                && r.scenario().startsWith(scenario) && r.blockState().contains(state));
    }
}
