// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.server;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** Registers the game's own blocks and items before a host adds its world's. */
public final class Bootstrap {
    private Bootstrap() {
    }

    public static void bootStrap() {
        if (Blocks.AIR == null || Items.AIR == null) {
            throw new IllegalStateException("Game registries failed to initialize");
        }
    }
}
