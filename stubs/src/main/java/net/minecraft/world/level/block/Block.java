// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;

public class Block {
    /** Block tags as the loaded datapacks define them; replaced on each (re)load. */
    private static volatile Map<TagKey<Block>, Set<Block>> tags = Map.of();
    private final StateDefinition stateDefinition;
    private final boolean hasLootTable;
    private BlockState defaultState;
    private Item item;

    /**
     * Takes the state properties directly and makes the first combination the default state,
     * whereas the game builds a Block from BlockBehaviour.Properties and collects state properties
     * in an overridden createBlockStateDefinition.
     */
    public Block(Property<?>... properties) {
        this(true, properties);
    }

    protected Block(boolean hasLootTable, Property<?>... properties) {
        this.hasLootTable = hasLootTable;
        this.stateDefinition = new StateDefinition(this, properties);
        this.defaultState = stateDefinition.getPossibleStates().get(0);
    }

    public static void bindTags(Map<TagKey<Block>, Set<Block>> boundTags) {
        tags = Map.copyOf(boundTags);
    }

    /**
     * Membership is looked up in one static map swapped whole on each bind, whereas the game keeps
     * each block's tags on its built-in registry holder.
     */
    public static boolean isInTag(Block block, TagKey<Block> tag) {
        return tags.getOrDefault(tag, Set.of()).contains(block);
    }

    public StateDefinition getStateDefinition() {
        return stateDefinition;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** Games set a block's default state while building it; the host does so here. */
    public Block withDefaultState(BlockState state) {
        if (state.getBlock() != this) {
            throw new IllegalArgumentException("State " + state + " is not of " + this);
        }
        this.defaultState = state;
        return this;
    }

    public void bindItem(Item item) {
        if (this.item == null) {
            this.item = item;
        }
    }

    public Item asItem() {
        return item == null ? Items.AIR : item;
    }

    /** blocks/<name> in the block's namespace, or the empty table for blocks that drop nothing. */
    public ResourceKey<LootTable> getLootTable() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        if (!hasLootTable || id == null) {
            return BuiltInLootTables.EMPTY;
        }
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : id.toLanguageKey("block");
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
