// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The game's items that the mod names; a world's other items are registered by its host. */
public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item SHEARS = register("shears", new Item());
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new Item());
    public static final Item NETHERITE_AXE = register("netherite_axe", new Item());
    public static final Item NETHERITE_SHOVEL = register("netherite_shovel", new Item());
    public static final Item NETHERITE_HOE = register("netherite_hoe", new Item());
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item());
    public static final Item EMERALD = register("emerald", new Item());

    private Items() {
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
