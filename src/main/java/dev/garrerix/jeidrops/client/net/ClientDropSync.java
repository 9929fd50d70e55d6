/*
 * Reassembles the drop index, which arrives as one start packet followed by numbered chunk
 * packets, then decodes it and installs it in the client store and in JEI. begin opens a single
 * Pending transfer tagged with a generation. accept files that generation's chunks into slots
 * until every slot is filled, then finish joins, checks and decodes them. A new begin discards any
 * unfinished transfer, and chunks for any other generation are ignored.
 */
package dev.garrerix.jeidrops.client.net;

import dev.garrerix.jeidrops.JEIDrops;
import dev.garrerix.jeidrops.client.jei.JeidropsJeiPlugin;
import dev.garrerix.jeidrops.common.data.BlockDropRecipe;
import dev.garrerix.jeidrops.common.data.DropRecipeStore;
import dev.garrerix.jeidrops.common.net.JeidropsCodecs;
import dev.garrerix.jeidrops.common.net.SyncDropsChunkPacket;
import dev.garrerix.jeidrops.common.net.SyncDropsStartPacket;

import java.io.ByteArrayOutputStream;
import java.util.BitSet;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientDropSync {
    /**
     * The one transfer in progress, or null; it is replaced by each begin and cleared on
     * completion or rejection.
     */
    private static Pending pending;

    private ClientDropSync() {
    }

    public static void begin(SyncDropsStartPacket packet) {
        // A malformed start also drops any transfer in progress, so that transfer's chunks are
        // ignored from then on.
        if (!packet.isValid()) {
            pending = null;
            JEIDrops.LOGGER.warn("Rejected malformed JEI Drops transfer metadata");
            return;
        }

        pending = new Pending(packet.generation(), packet.chunkCount(), packet.recipeCount(), packet.compressedBytes());
        JEIDrops.LOGGER.info("Receiving JEI Drops index: {} recipes, {} chunks, {} compressed bytes",
                packet.recipeCount(), packet.chunkCount(), packet.compressedBytes());
    }

    public static void accept(SyncDropsChunkPacket packet) {
        final Pending current = pending;
        // Read once into a local so the checks and writes below all act on the same transfer.
        if (current == null || current.generation != packet.generation()) {
            return;
        }

        if (!packet.isValid() || packet.chunkIndex() < 0 || packet.chunkIndex() >= current.chunks.length) {
            return;
        }

        // remainingBytes caps the total of stored chunks at the announced compressed size. For
        // example, an announced 1000 with 900 stored leaves 100, so a 150-byte chunk aborts the
        // whole transfer.
        if (packet.bytes().length > current.remainingBytes) {
            pending = null;
            JEIDrops.LOGGER.warn("Rejected oversized JEI Drops transfer chunk");
            return;
        }

        // A repeated index keeps the first copy and subtracts nothing from the remaining budget.
        if (current.chunks[packet.chunkIndex()] == null) {
            current.chunks[packet.chunkIndex()] = packet.bytes();
            current.received.set(packet.chunkIndex());
            current.remainingBytes -= packet.bytes().length;
        }

        // The field is cleared before finish, so any later chunk of this generation finds no
        // transfer.
        if (current.received.cardinality() == current.chunks.length) {
            pending = null;
            finish(current);
        }
    }

    /**
     * Any failure here is logged and swallowed, leaving the store and JEI with their earlier
     * recipes.
     */
    private static void finish(Pending current) {
        try {
            final ByteArrayOutputStream joined = new ByteArrayOutputStream(current.compressedBytes);
            for (byte[] chunk : current.chunks) {
                joined.writeBytes(chunk);
            }
            // The joined length must equal the announced size, and decoding needs the client
            // level's registry access.
            if (joined.size() != current.compressedBytes || Minecraft.getInstance().level == null) {
                throw new IllegalArgumentException("Incomplete transfer or unavailable client registry access");
            }
            final List<BlockDropRecipe> recipes = JeidropsCodecs.decodeCompressed(joined.toByteArray(),
                    Minecraft.getInstance().level.registryAccess());
            if (recipes.size() != current.recipeCount) {
                throw new IllegalArgumentException("Recipe count did not match transfer metadata");
            }
            // The store is updated first because, if JEI's runtime is not up yet,
            // onRuntimeAvailable compares against the store snapshot.
            DropRecipeStore.replaceClient(recipes);
            JeidropsJeiPlugin.replaceRuntimeRecipes(recipes);
            JEIDrops.LOGGER.info("JEI Drops index ready on client: {} recipes", recipes.size());
        } catch (Exception exception) {
            JEIDrops.LOGGER.error("Failed to apply JEI Drops sync payload", exception);
        }
    }

    /**
     * Per-transfer state: chunks holds one slot per announced chunk, and received marks the slots
     * already filled.
     */
    private static final class Pending {
        final int generation;
        final int recipeCount;
        final int compressedBytes;
        final byte[][] chunks;
        final BitSet received;
        int remainingBytes;

        Pending(int generation, int chunkCount, int recipeCount, int compressedBytes) {
            this.generation = generation;
            this.recipeCount = recipeCount;
            this.compressedBytes = compressedBytes;
            this.chunks = new byte[chunkCount][];
            this.received = new BitSet(chunkCount);
            this.remainingBytes = compressedBytes;
        }
    }
}
