// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(FriendlyByteBuf buffer) {
            return buffer.readVarInt();
        }

        @Override
        public void encode(FriendlyByteBuf buffer, Integer value) {
            buffer.writeVarInt(value);
        }
    };

    private ByteBufCodecs() {
    }

    /** A length-prefixed byte array; a decoded length above maxSize is refused. */
    public static StreamCodec<FriendlyByteBuf, byte[]> byteArray(int maxSize) {
        return new StreamCodec<>() {
            @Override
            public byte[] decode(FriendlyByteBuf buffer) {
                return buffer.readByteArray(maxSize);
            }

            @Override
            public void encode(FriendlyByteBuf buffer, byte[] value) {
                if (value.length > maxSize) {
                    throw new IllegalArgumentException("ByteArray with size " + value.length + " is bigger than allowed " + maxSize);
                }
                buffer.writeByteArray(value);
            }
        };
    }
}
