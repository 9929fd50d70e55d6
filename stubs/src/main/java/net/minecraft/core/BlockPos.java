// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }
}
