/*
 * Checks that the client receives the server's index field for field and that broken transfers
 * change nothing. After the first sync the client snapshot must match the server's, sent as one
 * chunk. Two transfers are then sent that each carry a valid one-recipe payload but differ from a
 * matching start packet. Each must log one apply error, and the client store and the list JEI
 * shows must stay as they were.
 */
package dev.garrerix.jeidrops.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.garrerix.jeidrops.client.jei.BlockDropCategory;
import dev.garrerix.jeidrops.common.data.BlockDropRecipe;
import dev.garrerix.jeidrops.common.data.DropRecipeStore;
import dev.garrerix.jeidrops.common.net.JeidropsCodecs;
import dev.garrerix.jeidrops.common.net.SyncDropsChunkPacket;
import dev.garrerix.jeidrops.common.net.SyncDropsStartPacket;
import dev.garrerix.jeidrops.common.scan.DropScanManager;

import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class ClientSyncTest {
    @Test
    void clientGetsTheServerIndexAndIgnoresBrokenTransfers() throws Exception {
        TestWorld world = new TestWorld(TestWorld.config(true, 1, 1, 100));
        ExampleHost host = world.start(false);
        try {
            TestWorld.await("scan", DropScanManager::isReady);
            TestWorld.await("client index", () -> world.logged("JEI Drops index ready on client"));
            List<BlockDropRecipe> server = DropRecipeStore.serverSnapshot();
            List<BlockDropRecipe> client = DropRecipeStore.clientSnapshot();
            assertFalse(server.isEmpty());
            assertEquals(fields(server), fields(client));
            // The whole index arrived in one chunk.
            assertTrue(world.logged("Receiving JEI Drops index: " + server.size() + " recipes, 1 chunks, "));

            // A one-recipe payload would visibly shrink the index if it were wrongly applied.
            List<BlockDropRecipe> shown = host.recipeManager().getVisibleRecipes(BlockDropCategory.TYPE);
            // One recipe, so if the payload were applied the index would visibly shrink.
            byte[] bytes = JeidropsCodecs.encodeCompressed(server.subList(0, 1), host.server().registryAccess());
            // Transfer 900's start packet has 2 as its third value where 901's has 1.
            send(host, new SyncDropsStartPacket(900, 1, 2, bytes.length), new SyncDropsChunkPacket(900, 0, bytes));
            // Transfer 901's start packet gives one byte more than the chunk really carries.
            send(host, new SyncDropsStartPacket(901, 1, 1, bytes.length + 1), new SyncDropsChunkPacket(901, 0, bytes));
            // Exactly two error lines, one per broken transfer.
            assertEquals(2, world.log.stream().filter(l -> l.equals("ERROR Failed to apply JEI Drops sync payload")).count());
            assertEquals(client, DropRecipeStore.clientSnapshot());
            assertEquals(shown, host.recipeManager().getVisibleRecipes(BlockDropCategory.TYPE));
        } finally {
            host.stop();
        }
    }

    // Sent from the server thread as the server would; the client handles them on its own thread.
    private static void send(ExampleHost host, CustomPacketPayload start, CustomPacketPayload chunk) {
        host.server().submit(() -> {
            PacketDistributor.sendToPlayer(host.player(), start, chunk);
            return null;
        }).join();
        ExampleHost.clientCatchUp();
    }

    /**
     * Compares field values as strings rather than the records themselves, since the client's
     * recipes are separate objects decoded from the wire.
     */
    private static List<String> fields(List<BlockDropRecipe> recipes) {
        return recipes.stream().map(r -> List.of(r.sourceBlockId(), r.lootTableId(), r.sourceStack(), r.outputStack(), r.blockState(),
                r.scenario(), r.samples(), r.hitSamples(), r.minCount(), r.maxCount(), r.averageCount()).toString()).toList();
    }
}
