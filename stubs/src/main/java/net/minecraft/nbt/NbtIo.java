// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** Network form: a type byte, then the payload with no root name; TAG_END stands for null. */
public final class NbtIo {
    private NbtIo() {
    }

    /**
     * Null writes a lone TAG_END here; in the game, FriendlyByteBuf.writeNbt maps null to an end
     * tag first.
     */
    public static void writeAnyTag(Tag tag, DataOutput output) throws IOException {
        if (tag == null) {
            output.writeByte(Tag.TAG_END);
            return;
        }
        output.writeByte(tag.getId());
        tag.write(output);
    }

    public static Tag readAnyTag(DataInput input, NbtAccounter accounter) throws IOException {
        byte type = input.readByte();
        return type == Tag.TAG_END ? null : readPayload(type, input, accounter);
    }

    private static Tag readPayload(byte type, DataInput input, NbtAccounter accounter) throws IOException {
        switch (type) {
            case Tag.TAG_INT -> {
                accounter.accountBytes(12);
                return IntTag.valueOf(input.readInt());
            }
            case Tag.TAG_STRING -> {
                accounter.accountBytes(36);
                String value = input.readUTF();
                accounter.accountBytes(2L * value.length());
                return StringTag.valueOf(value);
            }
            case Tag.TAG_COMPOUND -> {
                accounter.pushDepth();
                accounter.accountBytes(48);
                CompoundTag compound = new CompoundTag();
                byte entryType;
                while ((entryType = input.readByte()) != Tag.TAG_END) {
                    String key = input.readUTF();
                    accounter.accountBytes(28 + 2L * key.length());
                    compound.put(key, readPayload(entryType, input, accounter));
                }
                accounter.popDepth();
                return compound;
            }
            // Lists, longs and other types fail here; the game reads them all.
            default -> throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
