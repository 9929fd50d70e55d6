// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.world.item.enchantment;

/** Data-driven in the game; here an entry with no data of its own, known by its registry key. */
public final class Enchantment {
}
