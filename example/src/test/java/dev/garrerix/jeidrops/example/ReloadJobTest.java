/*
 * Checks that a datapack sync for one player only resends the index to that player, while a
 * resource reload schedules a forced rescan with the delay from config, here 7 ticks, which then
 * finishes as the second scan.
 */
package dev.garrerix.jeidrops.example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.garrerix.jeidrops.common.scan.DropScanManager;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

import org.junit.jupiter.api.Test;

class ReloadJobTest {
    @Test
    void reloadSchedulesAForcedRescanButAPlayerSyncOnlyResends() throws Exception {
        TestWorld world = new TestWorld(TestWorld.config(true, 1, 7, 100));
        ExampleHost host = world.start(false);
        try {
            TestWorld.await("first scan", () -> world.logged("JEI Drops scan finished"));
            MinecraftServer server = host.server();
            // The sync event is posted on the server thread, as the server posts it when a player
            // joins or datapacks sync.
            server.submit(() -> NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), host.player()))).join();
            assertTrue(world.logged("Sending JEI Drops index to Dev"));
            assertFalse(world.logged("force=true"));
            assertTrue(DropScanManager.progressText().startsWith("idle"), DropScanManager.progressText());

            host.handleLine("reload");
            assertTrue(world.logged("JEI Drops scan scheduled: force=true, delay=7 ticks"));
            // Waits for a second "scan finished" line, the first being the startup scan.
            TestWorld.await("forced rescan", () -> SyncJobTest.count(world, "JEI Drops scan finished") == 2);
            assertTrue(world.logged("force=true, signature="));
        } finally {
            host.stop();
        }
    }
}
