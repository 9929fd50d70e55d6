// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Named binary tag: toString gives SNBT that TagParser reads back. */
public interface Tag {
    byte TAG_END = 0;
    byte TAG_INT = 3;
    byte TAG_STRING = 8;
    byte TAG_COMPOUND = 10;

    byte getId();

    void write(DataOutput output) throws IOException;

    Tag copy();
}
