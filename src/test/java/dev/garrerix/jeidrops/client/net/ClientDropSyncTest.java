package dev.garrerix.jeidrops.client.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.garrerix.jeidrops.common.data.BlockDropRecipe;
import dev.garrerix.jeidrops.common.data.DropRecipeStore;
import dev.garrerix.jeidrops.common.net.JeidropsCodecs;
import dev.garrerix.jeidrops.common.net.SyncDropsChunkPacket;
import dev.garrerix.jeidrops.common.net.SyncDropsStartPacket;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientDropSyncTest {
    private static final RegistryAccess ACCESS = new RegistryAccess();
    private static Item ore;

    @BeforeAll
    static void setUp() {
        Bootstrap.bootStrap();
        ore = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace("ore"), new Item());
        Minecraft.getInstance().level = new ClientLevel(ACCESS);
    }

    /** One recipe per scenario label, so the store's labels show which transfer was applied. */
    private static byte[] payload(String... scenarios) {
        return JeidropsCodecs.encodeCompressed(Arrays.stream(scenarios).map(s -> new BlockDropRecipe(
                ResourceLocation.withDefaultNamespace("ore"), ResourceLocation.withDefaultNamespace("blocks/ore"),
                new ItemStack(ore), new ItemStack(ore), "", s, 10, 5, 1, 2, 1.5D)).toList(), ACCESS);
    }

    /** Consecutive slices like the server's, but n of them so a small payload spans several chunks. */
    private static SyncDropsChunkPacket chunk(int gen, byte[] data, int n, int i) {
        int size = (data.length + n - 1) / n;
        return new SyncDropsChunkPacket(gen, i, Arrays.copyOfRange(data, Math.min(data.length, i * size), Math.min(data.length, (i + 1) * size)));
    }

    private static void begin(int gen, byte[] data, int n, int recipes) {
        ClientDropSync.begin(new SyncDropsStartPacket(gen, n, recipes, data.length));
    }

    private static void chunks(int gen, byte[] data, int n) {
        for (int i = 0; i < n; i++) {
            ClientDropSync.accept(chunk(gen, data, n, i));
        }
    }

    private static void transfer(int gen, int n, String... scenarios) {
        byte[] data = payload(scenarios);
        begin(gen, data, n, scenarios.length);
        chunks(gen, data, n);
    }

    private static List<String> store() {
        return DropRecipeStore.clientSnapshot().stream().map(BlockDropRecipe::scenario).toList();
    }

    @Test
    void completeTransferAppliesAndInvalidStartDropsPending() {
        transfer(1, 3, "a", "b");
        assertEquals(List.of("a", "b"), store());

        byte[] c = payload("c");
        begin(2, c, 2, 1);
        ClientDropSync.accept(chunk(2, c, 2, 0));
        // Generation 0 is invalid: the open transfer is dropped, so its last chunk completes nothing.
        ClientDropSync.begin(new SyncDropsStartPacket(0, 2, 1, c.length));
        ClientDropSync.accept(chunk(2, c, 2, 1));
        assertEquals(List.of("a", "b"), store());
    }

    @Test
    void onlyChunksOfTheCurrentGenerationCount() {
        transfer(3, 1, "base");
        byte[] p = payload("p");
        begin(4, p, 2, 1);
        // Same bytes under another generation, and an index past the count: ignored, transfer stays open.
        chunks(5, p, 2);
        ClientDropSync.accept(new SyncDropsChunkPacket(4, 2, new byte[0]));
        assertEquals(List.of("base"), store());
        chunks(4, p, 2);
        assertEquals(List.of("p"), store());

        // A newer start replaces the partial transfer; the old generation's last chunk is ignored.
        byte[] q = payload("q");
        begin(6, q, 2, 1);
        ClientDropSync.accept(chunk(6, q, 2, 0));
        transfer(7, 2, "r");
        ClientDropSync.accept(chunk(6, q, 2, 1));
        assertEquals(List.of("r"), store());
    }

    @Test
    void duplicateAndOversizedChunks() {
        transfer(8, 1, "base");
        byte[] p = payload("p");
        begin(9, p, 2, 1);
        SyncDropsChunkPacket first = chunk(9, p, 2, 0);
        ClientDropSync.accept(first);
        // The repeat's zeros must not replace the first bytes nor be charged to the byte budget again.
        ClientDropSync.accept(new SyncDropsChunkPacket(9, 0, new byte[first.bytes().length]));
        assertEquals(List.of("base"), store());
        ClientDropSync.accept(chunk(9, p, 2, 1));
        assertEquals(List.of("p"), store());

        // One chunk above the announced size ends the transfer, so the right chunks apply nothing.
        byte[] q = payload("q");
        begin(10, q, 2, 1);
        ClientDropSync.accept(new SyncDropsChunkPacket(10, 0, new byte[q.length + 1]));
        chunks(10, q, 2);
        assertEquals(List.of("p"), store());
    }

    @Test
    void mismatchedTransferKeepsPreviousRecipes() {
        transfer(11, 1, "base");
        byte[] p = payload("p", "p2");
        // Announced one byte more than arrives.
        ClientDropSync.begin(new SyncDropsStartPacket(12, 1, 2, p.length + 1));
        chunks(12, p, 1);
        // Announced three recipes, two decode.
        begin(13, p, 1, 3);
        chunks(13, p, 1);
        assertEquals(List.of("base"), store());
    }
}
