/*
 * Serializes drop recipe lists into a gzip-compressed byte array and back, checking every count
 * and size against fixed limits while reading. encodeCompressed writes a varint count followed by
 * each recipe through writeRecipe, then gzips the result. decodeCompressed reverses this with
 * gunzipBounded, readRecipe and readStack. writeRecipe and readRecipe must handle the fields in
 * the same order, because the format carries no field tags.
 */
package dev.garrerix.jeidrops.common.net;

import dev.garrerix.jeidrops.common.data.BlockDropRecipe;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class JeidropsCodecs {
    /**
     * Upper bound on the encoded UTF length of the block-state and scenario strings, applied both
     * when writing and when reading.
     */
    private static final int MAX_TEXT_BYTES = 8192;
    /**
     * Decompressed data may be as large as the compressed network limit: 256 chunks of 512 KiB, or
     * 134,217,728 bytes.
     */
    private static final int MAX_UNCOMPRESSED_BYTES = JeidropsNetwork.MAX_COMPRESSED_BYTES;
    /**
     * Per-stack NBT read budget of 2 MiB, passed to NbtAccounter.
     */
    private static final long MAX_ITEM_NBT_BYTES = 2L * 1024L * 1024L;

    private JeidropsCodecs() {
    }

    public static void writeRecipe(FriendlyByteBuf buf, BlockDropRecipe recipe, HolderLookup.Provider registries) {
        buf.writeResourceLocation(recipe.sourceBlockId());
        buf.writeResourceLocation(recipe.lootTableId());
        // Item stacks travel as NBT compounds saved against the given registries; readStack parses
        // them back with the receiver's registries.
        buf.writeNbt(recipe.sourceStack().save(registries));
        buf.writeNbt(recipe.outputStack().save(registries));
        buf.writeUtf(recipe.blockState(), MAX_TEXT_BYTES);
        buf.writeUtf(recipe.scenario(), MAX_TEXT_BYTES);
        buf.writeVarInt(recipe.samples());
        buf.writeVarInt(recipe.hitSamples());
        buf.writeVarInt(recipe.minCount());
        buf.writeVarInt(recipe.maxCount());
        buf.writeDouble(recipe.averageCount());
    }

    public static BlockDropRecipe readRecipe(FriendlyByteBuf buf, HolderLookup.Provider registries) {
        ResourceLocation sourceBlockId = buf.readResourceLocation();
        ResourceLocation lootTableId = buf.readResourceLocation();
        ItemStack sourceStack = readStack(buf, registries);
        ItemStack outputStack = readStack(buf, registries);
        String blockState = buf.readUtf(MAX_TEXT_BYTES);
        String scenario = buf.readUtf(MAX_TEXT_BYTES);
        // Counts are limited to 0..1,000,000, hitSamples may not exceed samples, and maxCount may
        // not be below minCount. Example: samples 100 with hitSamples 120 throws "Invalid hit
        // samples".
        int samples = boundedNonNegative(buf.readVarInt(), "samples");
        int hitSamples = boundedRange(buf.readVarInt(), 0, samples, "hit samples");
        int minCount = boundedNonNegative(buf.readVarInt(), "minimum count");
        int maxCount = boundedRange(buf.readVarInt(), minCount, 1_000_000, "maximum count");
        double averageCount = buf.readDouble();
        // NaN and infinities are rejected along with values outside 0..1,000,000.
        if (!Double.isFinite(averageCount) || averageCount < 0.0D || averageCount > 1_000_000.0D) {
            throw new IllegalArgumentException("Invalid average output count");
        }
        return new BlockDropRecipe(sourceBlockId, lootTableId, sourceStack, outputStack, blockState, scenario, samples, hitSamples, minCount, maxCount, averageCount);
    }

    public static byte[] encodeCompressed(List<BlockDropRecipe> recipes, HolderLookup.Provider registries) {
        // Uses the same recipe limit that decodeCompressed enforces, so any payload accepted here
        // can be read back.
        if (recipes.size() > JeidropsNetwork.MAX_RECIPES) {
            throw new IllegalArgumentException("Too many recipes");
        }
        FriendlyByteBuf raw = new FriendlyByteBuf(Unpooled.buffer());
        try {
            raw.writeVarInt(recipes.size());
            for (BlockDropRecipe recipe : recipes) {
                writeRecipe(raw, recipe, registries);
            }
            // Copies the readable bytes without moving the reader index; getBytes fills the whole
            // array.
            byte[] uncompressed = new byte[raw.readableBytes()];
            raw.getBytes(raw.readerIndex(), uncompressed);
            // Checked before compression, so nothing is encoded that the decoder's expansion limit
            // would refuse.
            if (uncompressed.length > MAX_UNCOMPRESSED_BYTES) {
                throw new IllegalArgumentException("Uncompressed JEI Drops index exceeds safety limit");
            }
            return gzip(uncompressed);
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to compress JEI Drops payload", exception);
        } finally {
            raw.release();
        }
    }

    public static List<BlockDropRecipe> decodeCompressed(byte[] compressed, HolderLookup.Provider registries) {
        // A null array is rejected together with oversized input.
        if (compressed == null || compressed.length > JeidropsNetwork.MAX_COMPRESSED_BYTES) {
            throw new IllegalArgumentException("Compressed JEI Drops payload exceeds safety limit");
        }
        try {
            byte[] uncompressed = gunzipBounded(compressed);
            FriendlyByteBuf raw = new FriendlyByteBuf(Unpooled.wrappedBuffer(uncompressed));
            try {
                int size = boundedRange(raw.readVarInt(), 0, JeidropsNetwork.MAX_RECIPES, "recipe count");
                List<BlockDropRecipe> recipes = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    recipes.add(readRecipe(raw, registries));
                }
                // Bytes left after the declared recipes mean the count and the content disagree,
                // so the whole payload is rejected.
                if (raw.isReadable()) {
                    throw new IllegalArgumentException("Trailing bytes in JEI Drops payload");
                }
                return recipes;
            } finally {
                raw.release();
            }
        } catch (IOException exception) {
            // Decompression failures surface as IllegalArgumentException, the same type used for
            // invalid content.
            throw new IllegalArgumentException("Failed to decompress JEI Drops payload", exception);
        }
    }

    private static ItemStack readStack(FriendlyByteBuf buf, HolderLookup.Provider registries) {
        Tag tag = buf.readNbt(NbtAccounter.create(MAX_ITEM_NBT_BYTES));
        // readNbt may yield null or a non-compound tag; either case rejects the payload.
        if (!(tag instanceof CompoundTag compound)) {
            throw new IllegalArgumentException("Missing ItemStack data");
        }
        return ItemStack.parseOptional(registries, compound);
    }

    private static int boundedNonNegative(int value, String name) {
        return boundedRange(value, 0, 1_000_000, name);
    }

    private static int boundedRange(int value, int minimum, int maximum, String name) {
        if (value < minimum || value > maximum) {
            throw new IllegalArgumentException("Invalid " + name);
        }
        return value;
    }

    private static byte[] gzip(byte[] input) throws IOException {
        // Initial capacity is half the input, at least 512 bytes; the stream grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(512, input.length / 2));
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(input);
        }
        return out.toByteArray();
    }

    private static byte[] gunzipBounded(byte[] input) throws IOException {
        // The input is at most the limit, so input.length * 2 cannot overflow an int.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(MAX_UNCOMPRESSED_BYTES, Math.max(512, input.length * 2)));
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(input))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = gzip.read(buffer)) != -1) {
                // Written as a subtraction so the sum cannot overflow. Example: with 134,217,000
                // bytes already written and 8,192 just read, 134,217,000 > 134,209,536, so
                // decoding stops before the write.
                if (out.size() > MAX_UNCOMPRESSED_BYTES - read) {
                    throw new IllegalArgumentException("Expanded JEI Drops payload exceeds safety limit");
                }
                out.write(buffer, 0, read);
            }
        }
        return out.toByteArray();
    }
}
