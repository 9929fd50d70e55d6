/*
 * Checks the gzip payload codec for drop recipes. It covers a round trip of every field and item
 * component, and the refusal of forged, oversized or out-of-range payloads. forged builds payloads
 * by hand: a var-int count, recipes written with JeidropsCodecs.writeRecipe, then extra var-ints,
 * all gzipped. This lets a test make the count and the body disagree. The r helpers fix the ids
 * and state; the short overload varies only the statistics.
 */
package dev.garrerix.jeidrops.common.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.garrerix.jeidrops.common.data.BlockDropRecipe;
import io.netty.buffer.Unpooled;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.Test;

class JeidropsCodecsTest {
    static final RegistryAccess REG = new RegistryAccess();
    static final ResourceLocation ID = ResourceLocation.withDefaultNamespace("ore");

    /**
     * Every recipe shares the block id, the loot table, the emerald source stack and a state with
     * one property; only the output, scenario and statistics vary.
     */
    static BlockDropRecipe r(ItemStack out, String scenario, int samples, int hits, int min, int max, double avg) {
        return new BlockDropRecipe(ID, ResourceLocation.withDefaultNamespace("blocks/ore"), new ItemStack(Items.EMERALD), out,
                "Block{minecraft:ore}[age=1]", scenario, samples, hits, min, max, avg);
    }

    static BlockDropRecipe r(int samples, int hits, int min, int max, double avg) {
        // The output is two emeralds, so a stack count other than one crosses the codec.
        return r(new ItemStack(Items.EMERALD, 2), "pickaxe", samples, hits, min, max, avg);
    }

    // Writes count, recipes and extra var-ints, gzipped as encodeCompressed does.
    static byte[] forged(int count, List<BlockDropRecipe> recipes, int... trailing) throws Exception {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer()).writeVarInt(count);
        recipes.forEach(recipe -> JeidropsCodecs.writeRecipe(buf, recipe, REG));
        Arrays.stream(trailing).forEach(buf::writeVarInt);
        // readableBytes counts from the reader index, which is still 0, so getBytes from index 0
        // copies exactly what was written.
        byte[] raw = new byte[buf.readableBytes()];
        buf.getBytes(0, raw);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Try-with-resources closes the gzip stream, which writes its trailer before toByteArray
        // reads the bytes.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(raw);
        }
        return out.toByteArray();
    }

    static List<BlockDropRecipe> decode(byte[] payload) {
        return JeidropsCodecs.decodeCompressed(payload, REG);
    }

    @Test
    void roundTripKeepsEveryFieldAndEnchantments() {
        ItemStack silk = new ItemStack(Items.NETHERITE_PICKAXE);
        // Silk touch on the output stack gives it an enchantment component, which
        // isSameItemSameComponents checks below.
        silk.enchant(REG.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH), 1);
        List<BlockDropRecipe> in = List.of(r(silk, "silk touch pickaxe", 2, 2, 1, 1, 1), r(8, 3, 1, 3, 1.375));
        List<BlockDropRecipe> out = decode(JeidropsCodecs.encodeCompressed(in, REG));
        assertEquals(2, out.size());
        for (int i = 0; i < 2; i++) {
            BlockDropRecipe a = in.get(i), b = out.get(i);
            // The fields are compared as one list so a mismatch shows every field at once; the
            // stack counts are compared here, and item and components below.
            assertEquals(List.of(a.sourceBlockId(), a.lootTableId(), a.blockState(), a.scenario(), a.samples(), a.hitSamples(),
                    a.minCount(), a.maxCount(), a.averageCount(), a.sourceStack().getCount(), a.outputStack().getCount()),
                    List.of(b.sourceBlockId(), b.lootTableId(), b.blockState(), b.scenario(), b.samples(), b.hitSamples(),
                    b.minCount(), b.maxCount(), b.averageCount(), b.sourceStack().getCount(), b.outputStack().getCount()));
            assertTrue(ItemStack.isSameItemSameComponents(a.sourceStack(), b.sourceStack()));
            assertTrue(ItemStack.isSameItemSameComponents(a.outputStack(), b.outputStack()));
        }
    }

    @Test
    void refusesForgedOrOversizedPayloads() throws Exception {
        BlockDropRecipe ok = r(4, 2, 1, 2, 1.5);
        byte[] valid = forged(1, List.of(ok));
        assertEquals(1, decode(valid).size());
        // One trailing 0 after the single promised recipe is refused, so the payload must end
        // where the last recipe does.
        assertThrows(IllegalArgumentException.class, () -> decode(forged(1, List.of(ok), 0)));
        // A count claiming more recipes than follow runs out of bytes (the client catches any Exception).
        assertThrows(RuntimeException.class, () -> decode(forged(2, List.of(ok))));
        // A count above MAX_RECIPES is refused, even though a valid recipe follows.
        assertThrows(IllegalArgumentException.class, () -> decode(forged(JeidropsNetwork.MAX_RECIPES + 1, List.of(ok))));
        // A null payload is refused with the same exception as other bad input.
        assertThrows(IllegalArgumentException.class, () -> decode(null));
        // Zero padding after the gzip member would still decode; the size bound alone refuses it.
        assertThrows(IllegalArgumentException.class, () -> decode(Arrays.copyOf(valid, JeidropsNetwork.MAX_COMPRESSED_BYTES + 1)));
        // The recipe bound applies when encoding too, not only when decoding.
        assertThrows(IllegalArgumentException.class,
                () -> JeidropsCodecs.encodeCompressed(Collections.nCopies(JeidropsNetwork.MAX_RECIPES + 1, ok), REG));
    }

    @Test
    void refusesOutOfBoundsFields() throws Exception {
        // Each recipe breaks one bound: 5 hits out of 4 samples, min 3 above max 2, a NaN average,
        // an infinite average.
        for (BlockDropRecipe bad : List.of(r(4, 5, 1, 1, 1), r(4, 4, 3, 2, 2), r(4, 4, 1, 1, Double.NaN), r(4, 4, 1, 1, Double.POSITIVE_INFINITY))) {
            byte[] payload = forged(1, List.of(bad));
            // shortStatsText names the offending recipe in the failure message.
            assertThrows(IllegalArgumentException.class, () -> decode(payload), bad::shortStatsText);
        }
    }
}
