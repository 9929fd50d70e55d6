/*
 * Checks login sync with a twenty-tick initial delay. The player who joins before the first scan
 * gets a notice instead of an index. A second player added after the scan receives the index
 * exactly once, even though two paths ask for it.
 */
package dev.garrerix.jeidrops.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.garrerix.jeidrops.JEIDrops;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.jupiter.api.Test;

class SyncJobTest {
    @Test
    void joiningPlayerGetsTheIndexOnceOrAScheduledScanNotice() throws Exception {
        // The duplicate-suppression line is logged at debug.
        Configurator.setLevel(JEIDrops.LOGGER.getName(), Level.DEBUG);
        // At twenty ticks a second, the twenty-tick delay gives the one-second window Dev's join
        // falls into.
        TestWorld world = new TestWorld(TestWorld.config(true, 20, 20, 100));
        ExampleHost host = world.start(false);
        try {
            // Dev joined during the 1 s startup delay, with no index to send yet.
            assertTrue(world.printedCount("[Dev sees] JEI Drops has scheduled its first drop scan") > 0);
            TestWorld.await("scan finished", () -> world.logged("JEI Drops scan finished"));
            ExampleHost.clientCatchUp();
            // Baseline of receive lines so far, so the check below counts only Alex's arrival.
            long received = count(world, "Receiving JEI Drops index");
            MinecraftServer server = host.server();
            server.submit(() -> {
                // Adds a player directly through the player list on the server thread; the lambda
                // takes that player's outgoing messages and drops them.
                server.getPlayerList().placeNewPlayer(new ServerPlayer(server, new GameProfile(UUID.randomUUID(), "Alex"), 0, message -> {
                }));
                return null;
            }).join();
            ExampleHost.clientCatchUp();
            // Datapack sync and login both ask; only the first within 3 s is sent.
            assertEquals(1, count(world, "Sending JEI Drops index to Alex"));
            assertTrue(world.logged("Suppressed duplicate JEI Drops index sync to Alex"));
            assertEquals(received + 1, count(world, "Receiving JEI Drops index"));
        } finally {
            host.stop();
        }
    }

    /**
     * Counts matches across the whole log, including lines from before the caller's step;
     * ResumeJobTest uses it too.
     */
    static long count(TestWorld world, String text) {
        return world.log.stream().filter(line -> line.contains(text)).count();
    }
}
