/*
 * Announces a chunked drop transfer: its generation, how many chunks follow, how many recipes they
 * encode and the total compressed size, all written as varints. The receiving handler checks
 * isValid before passing the packet on.
 */
package dev.garrerix.jeidrops.common.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SyncDropsStartPacket(
        int generation,
        int chunkCount,
        int recipeCount,
        int compressedBytes) implements CustomPacketPayload {
    public static final Type<SyncDropsStartPacket> TYPE = new Type<>(JeidropsNetwork.id("sync_drops_start"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncDropsStartPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SyncDropsStartPacket::generation,
            ByteBufCodecs.VAR_INT, SyncDropsStartPacket::chunkCount,
            ByteBufCodecs.VAR_INT, SyncDropsStartPacket::recipeCount,
            ByteBufCodecs.VAR_INT, SyncDropsStartPacket::compressedBytes,
            SyncDropsStartPacket::new);

    @Override
    public Type<SyncDropsStartPacket> type() {
        return TYPE;
    }

    public boolean isValid() {
        // With chunkCount at most 256, chunkCount * MAX_CHUNK_BYTES is at most 134,217,728 and
        // cannot overflow. Example: 2 chunks allow at most 1,048,576 bytes, so a declared size of
        // 1,200,000 is rejected.
        return generation > 0
                && chunkCount > 0
                && chunkCount <= JeidropsNetwork.MAX_CHUNKS
                && recipeCount >= 0
                && recipeCount <= JeidropsNetwork.MAX_RECIPES
                && compressedBytes >= 0
                && compressedBytes <= JeidropsNetwork.MAX_COMPRESSED_BYTES
                && compressedBytes <= chunkCount * JeidropsNetwork.MAX_CHUNK_BYTES;
    }
}
