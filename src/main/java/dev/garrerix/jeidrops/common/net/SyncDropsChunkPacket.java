/*
 * One slice of the compressed drop payload, identified by the send generation and its position
 * among that generation's chunks. The codec caps the byte array at MAX_CHUNK_BYTES while decoding,
 * and isValid repeats that check for packets built directly.
 */
package dev.garrerix.jeidrops.common.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SyncDropsChunkPacket(int generation, int chunkIndex, byte[] bytes) implements CustomPacketPayload {
    public static final Type<SyncDropsChunkPacket> TYPE = new Type<>(JeidropsNetwork.id("sync_drops_chunk"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncDropsChunkPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SyncDropsChunkPacket::generation,
            ByteBufCodecs.VAR_INT, SyncDropsChunkPacket::chunkIndex,
            ByteBufCodecs.byteArray(JeidropsNetwork.MAX_CHUNK_BYTES), SyncDropsChunkPacket::bytes,
            SyncDropsChunkPacket::new);

    public SyncDropsChunkPacket {
        // Null becomes an empty array and any other array is cloned, so later changes to the
        // caller's array do not reach the packet.
        bytes = bytes == null ? new byte[0] : bytes.clone();
    }

    @Override
    public Type<SyncDropsChunkPacket> type() {
        return TYPE;
    }

    public boolean isValid() {
        return generation > 0
                && chunkIndex >= 0
                && bytes.length <= JeidropsNetwork.MAX_CHUNK_BYTES;
    }
}
