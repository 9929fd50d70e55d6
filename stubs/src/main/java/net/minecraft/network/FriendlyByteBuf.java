// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/** The game's wire encodings (var-ints, length-prefixed UTF-8, nameless NBT) over a netty buffer. */
public class FriendlyByteBuf {
    private static final int MAX_VAR_INT_BYTES = 5;
    /**
     * The game's FriendlyByteBuf is itself a ByteBuf delegating to its source; here it only wraps
     * one, so it cannot be passed where a ByteBuf is expected.
     */
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        int size = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 0x7F) << (size++ * 7);
            if (size > MAX_VAR_INT_BYTES) {
                throw new IllegalStateException("VarInt too big");
            }
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        // Size failures here are IllegalArgumentException, where the game throws netty's
        // EncoderException.
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf(int maxLength) {
        int bytes = readVarInt();
        // Failures here are IllegalStateException, where the game throws netty's DecoderException.
        if (bytes > maxLength * 3 || bytes < 0) {
            throw new IllegalStateException("The received encoded string buffer length is outside the allowed range (" + bytes + ")");
        }
        if (bytes > source.readableBytes()) {
            throw new IllegalStateException("Not enough bytes in buffer, expected " + bytes + ", but got " + source.readableBytes());
        }
        String text = source.toString(source.readerIndex(), bytes, StandardCharsets.UTF_8);
        source.skipBytes(bytes);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation location) {
        return writeUtf(location.toString(), 32767);
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf(32767));
    }

    public FriendlyByteBuf writeNbt(Tag tag) {
        try {
            NbtIo.writeAnyTag(tag, new ByteBufOutputStream(source));
        } catch (IOException e) {
            // The game throws netty's EncoderException here.
            throw new IllegalStateException("Failed to write NBT", e);
        }
        return this;
    }

    public Tag readNbt(NbtAccounter accounter) {
        try {
            return NbtIo.readAnyTag(new ByteBufInputStream(source), accounter);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read NBT", e);
        }
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public byte[] readByteArray(int maxLength) {
        int length = readVarInt();
        if (length > maxLength || length < 0) {
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return bytes;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public int readerIndex() {
        return source.readerIndex();
    }

    public FriendlyByteBuf getBytes(int index, byte[] destination) {
        source.getBytes(index, destination);
        return this;
    }

    public boolean isReadable() {
        return source.isReadable();
    }

    public boolean release() {
        return source.release();
    }
}
