package dev.garrerix.jeidrops.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.garrerix.jeidrops.common.scan.DropScanManager;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

/** One process opening a world after closing another, as a player's client does. */
class ServerSwitchTest {
    @Test
    void nextWorldScansAfterOneClosedMidScanOrReady() throws Exception {
        TestWorld world = new TestWorld(TestWorld.config(false, 1, 1, 100));
        ExampleHost host = world.start(false);
        // More blocks than one tick samples, so the scan is still running when its world closes.
        for (int i = 0; i < 600; i++) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("filler", "block_" + i);
            Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(Registry.register(BuiltInRegistries.BLOCK, id, new Block())));
        }
        MinecraftServer first = host.server();
        // The world is closed in the tick its scan starts.
        assertTrue(first.submit(() -> {
            first.halt(false);
            return DropScanManager.startScan(first, true);
        }).join());
        host.stop();

        MinecraftServer second = open();
        assertTrue(second.submit(() -> DropScanManager.startScan(second, true)).join());
        TestWorld.await("second world's scan", () -> world.logged("JEI Drops scan finished"));
        second.halt(true);

        // A third world without a cache is not taken as ready from the second one's index.
        MinecraftServer third = open();
        assertTrue(third.submit(() -> DropScanManager.startScan(third, false)).join());
        third.halt(true);
    }

    private static MinecraftServer open() throws Exception {
        MinecraftServer server = new MinecraftServer(new TestWorld("").gameDir.resolve("world"));
        server.start();
        return server;
    }
}
