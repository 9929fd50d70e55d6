/*
 * Checks that a cache over the size cap is neither used nor written. Before the host starts, the
 * test registers 3000 extra blocks, each with a datapack loot table that drops one stick, and
 * writes a 5000-recipe complete cache stamped with this mod's version. After startup the log must
 * show that cache refused and no index primed from it. After the scan finishes, the cache file
 * must still be a partial one, not a complete index.
 */
package dev.garrerix.jeidrops.example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.garrerix.jeidrops.JEIDrops;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

class CacheLimitJobTest {
    /**
     * 3000 blocks with one stick drop each, meant to push the scanned index's JSON past the 1 MiB
     * cap.
     */
    private static final int EXTRA_BLOCKS = 3000;

    @Test
    void cacheOverTheCapIsNeitherLoadedNorWritten() throws Exception {
        TestWorld world = new TestWorld(TestWorld.config(true, 1, 1, 1));
        // Extra blocks that each drop a stick, enough for a cache JSON over 1 MiB.
        Path tables = world.gameDir.resolve("world/datapacks/extra/data/jdtest/loot_table/blocks");
        Files.createDirectories(tables);
        for (int i = 0; i < EXTRA_BLOCKS; i++) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("jdtest", "block_" + i);
            // Block and item share one id such as jdtest:block_0, registered before the host
            // starts so the scan sees them.
            Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(Registry.register(BuiltInRegistries.BLOCK, id, new Block())));
            Files.writeString(tables.resolve("block_" + i + ".json"),
                    "{\"type\":\"minecraft:block\",\"pools\":[{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"minecraft:stick\"}]}]}");
        }
        // An earlier run's complete cache for this mod version, valid except for its size.
        String version = ModList.load(world.gameDir).getModContainerById(JEIDrops.MODID).orElseThrow().getModInfo().getVersion().toString();
        String recipe = "{\"sourceBlock\":\"minecraft:stone\",\"lootTable\":\"minecraft:blocks/stone\",\"sourceStack\":{\"stack\":\"{count:1,id:\\\"minecraft:stone\\\"}\"},"
                + "\"outputStack\":{\"stack\":\"{count:1,id:\\\"minecraft:cobblestone\\\"}\"},\"blockState\":\"Block{minecraft:stone}\",\"scenario\":\"hand / no tool\","
                + "\"samples\":4,\"hitSamples\":4,\"minCount\":1,\"maxCount\":1,\"averageCount\":1.0}";
        // A version-4 header marked complete, then 5000 copies of one stone recipe.
        String old = "{\"version\":4,\"modId\":\"jeidrops\",\"modVersion\":\"" + version + "\",\"complete\":true,\"recipes\":["
                + String.join(",", Collections.nCopies(5000, recipe)) + "]}";
        Files.createDirectories(world.cacheFile().getParent());
        Files.writeString(world.cacheFile(), old);

        ExampleHost host = world.start(false);
        try {
            assertTrue(world.logged("Ignoring JEI Drops complete cache because it is too large"));
            // The refused cache must not prime the index, so the scan has to start from nothing.
            assertFalse(world.logged("index primed from cache"));
            TestWorld.await("scan finished", () -> world.logged("JEI Drops scan finished"));
            // A fresh scan first writes a small "starting" partial; the oversized complete index must not
            // replace it. (Its refusal warning falls in the quiet window after the last roll.)
            assertFalse(JsonParser.parseString(TestWorld.read(world.cacheFile())).getAsJsonObject().get("complete").getAsBoolean());
        } finally {
            host.stop();
        }
    }
}
