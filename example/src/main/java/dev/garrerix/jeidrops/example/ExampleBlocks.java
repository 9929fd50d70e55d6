/*
 * Registers the example world's blocks and items in the game's built-in block and item registries,
 * all under the default namespace, and gives each stateful block an explicit default state.
 * blockWithItem registers a block and then wraps the registered block in a BlockItem of the same
 * name. item registers plain items, such as the drops cobblestone, coal and flint. register() has
 * to run before anything looks these ids up; ExampleHost calls it right after the game's
 * bootstrap.
 */
package dev.garrerix.jeidrops.example;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * The example world's blocks and items, registered as the game registers its own: one block for
 * each path of the scan, with the game's state properties and default states.
 */
public final class ExampleBlocks {
    /**
     * One shared property object, so the leaves, fence and chest states all carry this very same
     * waterlogged property.
     */
    public static final BooleanProperty WATERLOGGED = BooleanProperty.create("waterlogged");

    private ExampleBlocks() {
    }

    public enum Direction { NORTH, SOUTH, WEST, EAST }

    public enum ChestType { SINGLE, LEFT, RIGHT }

    /**
     * Each id may be registered only once, so this runs once per process; the wheat block is
     * registered before wheat_seeds wraps it.
     */
    public static void register() {
        blockWithItem("stone", new Block());
        item("cobblestone");
        blockWithItem("coal_ore", new Block());
        item("coal");

        IntegerProperty distance = IntegerProperty.create("distance", 1, 7);
        BooleanProperty persistent = BooleanProperty.create("persistent");
        Block leaves = new Block(distance, persistent, WATERLOGGED);
        // The leaves default is distance 7, not persistent and not waterlogged; each setValue
        // returns a new state, so the chain ends in the state passed on.
        BlockState leavesDefault = leaves.defaultBlockState().setValue(distance, 7).setValue(persistent, false).setValue(WATERLOGGED, false);
        blockWithItem("oak_leaves", leaves.withDefaultState(leavesDefault));
        item("oak_sapling");
        item("stick");

        blockWithItem("gravel", new Block());
        item("flint");

        BooleanProperty north = BooleanProperty.create("north");
        BooleanProperty south = BooleanProperty.create("south");
        BooleanProperty east = BooleanProperty.create("east");
        BooleanProperty west = BooleanProperty.create("west");
        Block fence = new Block(north, south, east, west, WATERLOGGED);
        blockWithItem("oak_fence", fence.withDefaultState(fence.defaultBlockState()
                .setValue(north, false).setValue(south, false).setValue(east, false).setValue(west, false).setValue(WATERLOGGED, false)));

        // Wheat's item is its seeds, which plant the crop; "wheat" the item is the harvest.
        Block wheat = register("wheat", new Block(IntegerProperty.create("age", 0, 7)));
        item("wheat_seeds", new BlockItem(wheat));
        item("wheat");

        // Both enum properties take every constant of their enum as an allowed value: four facings
        // and three chest types.
        EnumProperty<Direction> facing = EnumProperty.create("facing", Direction.class);
        EnumProperty<ChestType> type = EnumProperty.create("type", ChestType.class);
        Block chest = new Block(facing, type, WATERLOGGED);
        // Only WATERLOGGED is pinned here; facing and type keep the values defaultBlockState
        // already had.
        blockWithItem("chest", chest.withDefaultState(chest.defaultBlockState().setValue(WATERLOGGED, false)));

        blockWithItem("glass", new Block());
    }

    private static Block register(String name, Block block) {
        // Returns the block that was registered, which lets blockWithItem and the wheat seeds wrap
        // it in an item.
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    private static void blockWithItem(String name, Block block) {
        // The block and its item share one id, for example "stone" gives minecraft:stone in both
        // registries.
        item(name, new BlockItem(register(name, block)));
    }

    private static void item(String name) {
        item(name, new Item());
    }

    private static void item(String name, Item item) {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
