/*
 * Sends a player's drop recipe list as a compressed payload split into numbered chunks, and
 * registers the client-bound handlers that receive them. sendDrops encodes with JeidropsCodecs,
 * sends one start packet carrying the chunk count, recipe count and total size, then sends each
 * chunk in index order. Every packet in one send is tagged with the same fresh generation number.
 * Received packets are checked, then handed by reflection to a client-side class, chosen by method
 * name.
 */
package dev.garrerix.jeidrops.common.net;

import dev.garrerix.jeidrops.JEIDrops;
import dev.garrerix.jeidrops.common.data.BlockDropRecipe;
import dev.garrerix.jeidrops.common.util.ResourceLocations;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class JeidropsNetwork {
    /**
     * MAX_COMPRESSED_BYTES is derived from the chunk limits: 256 × 524,288 = 134,217,728 bytes.
     * The codec also uses it as its uncompressed limit.
     */
    public static final int MAX_CHUNK_BYTES = 512 * 1024;
    public static final int MAX_CHUNKS = 256;
    public static final int MAX_RECIPES = 250_000;
    public static final int MAX_COMPRESSED_BYTES = MAX_CHUNKS * MAX_CHUNK_BYTES;

    /**
     * Version string given to the payload registrar.
     */
    private static final String PROTOCOL = "2";
    /**
     * Static, so generation numbers are shared by sends to all players.
     */
    private static final AtomicInteger GENERATION = new AtomicInteger();

    private JeidropsNetwork() {
    }

    public static ResourceLocation id(String path) {
        return ResourceLocations.of("jeidrops", path);
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL);
        registrar.playToClient(SyncDropsStartPacket.TYPE, SyncDropsStartPacket.STREAM_CODEC, JeidropsNetwork::handleStart);
        registrar.playToClient(SyncDropsChunkPacket.TYPE, SyncDropsChunkPacket.STREAM_CODEC, JeidropsNetwork::handleChunk);
    }

    public static void sendDrops(ServerPlayer player, List<BlockDropRecipe> recipes) {
        // Invalid calls are ignored without logging.
        if (player == null || recipes == null || recipes.size() > MAX_RECIPES) {
            return;
        }
        byte[] compressed;
        try {
            compressed = JeidropsCodecs.encodeCompressed(recipes, player.server.registryAccess());
        } catch (RuntimeException exception) {
            JEIDrops.LOGGER.error("Could not encode JEI Drops index for {}", player.getGameProfile().getName(), exception);
            return;
        }
        if (compressed.length > MAX_COMPRESSED_BYTES) {
            JEIDrops.LOGGER.warn("JEI Drops index is {} bytes compressed, above the {} byte network safety limit", compressed.length, MAX_COMPRESSED_BYTES);
            return;
        }

        // Counts 1, 2, ... and wraps from Integer.MAX_VALUE back to 1, so a generation is never 0
        // or negative, as both packets' isValid require.
        int generation = GENERATION.updateAndGet(previous -> previous == Integer.MAX_VALUE ? 1 : previous + 1);
        // Ceiling division with a floor of one chunk. Example: 1,200,000 bytes gives (1,200,000 +
        // 524,287) / 524,288 = 3 chunks, covering 0–524,288, 524,288–1,048,576 and
        // 1,048,576–1,200,000.
        int chunkCount = Math.max(1, (compressed.length + MAX_CHUNK_BYTES - 1) / MAX_CHUNK_BYTES);
        PacketDistributor.sendToPlayer(player, new SyncDropsStartPacket(generation, chunkCount, recipes.size(), compressed.length));
        for (int chunkIndex = 0; chunkIndex < chunkCount; chunkIndex++) {
            int from = chunkIndex * MAX_CHUNK_BYTES;
            int to = Math.min(compressed.length, from + MAX_CHUNK_BYTES);
            PacketDistributor.sendToPlayer(player, new SyncDropsChunkPacket(generation, chunkIndex, Arrays.copyOfRange(compressed, from, to)));
        }
    }

    private static void handleStart(SyncDropsStartPacket payload, IPayloadContext context) {
        // Packets that are not client-bound or that fail isValid are dropped silently.
        if (context.flow() != PacketFlow.CLIENTBOUND || !payload.isValid()) {
            return;
        }
        invokeClient("begin", SyncDropsStartPacket.class, payload);
    }

    private static void handleChunk(SyncDropsChunkPacket payload, IPayloadContext context) {
        if (context.flow() != PacketFlow.CLIENTBOUND || !payload.isValid()) {
            return;
        }
        invokeClient("accept", SyncDropsChunkPacket.class, payload);
    }

    private static void invokeClient(String methodName, Class<?> parameterType, Object payload) {
        try {
            // The class is looked up by name at call time, so this class has no compile-time
            // reference to it. The target must be a public static method that takes the packet
            // type.
            Class<?> clientSync = Class.forName("dev.garrerix.jeidrops.client.net.ClientDropSync", true, JeidropsNetwork.class.getClassLoader());
            Method method = clientSync.getMethod(methodName, parameterType);
            method.invoke(null, payload);
        } catch (ReflectiveOperationException exception) {
            JEIDrops.LOGGER.error("Failed to dispatch JEI Drops client payload", exception);
        }
    }
}
