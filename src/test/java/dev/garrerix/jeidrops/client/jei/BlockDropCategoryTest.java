package dev.garrerix.jeidrops.client.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.garrerix.jeidrops.common.data.BlockDropRecipe;
import dev.garrerix.jeidrops.common.data.DropRecipeCompactor;

import java.util.List;

import mezz.jei.library.GuiHelper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class BlockDropCategoryTest {
    static {
        Bootstrap.bootStrap();
    }

    private static final Item ROCK = item("rock");
    private static final Item GEM = item("gem");
    private static final Item LONG = item("extremely_long_source_block_name");
    private static final BlockDropCategory CATEGORY = new BlockDropCategory(new GuiHelper());

    private static Item item(String name) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item());
    }

    private static BlockDropRecipe recipe(Item source, String state, String scenario, String loot) {
        return new BlockDropRecipe(ResourceLocation.withDefaultNamespace("rock"), ResourceLocation.parse(loot),
                new ItemStack(source), new ItemStack(GEM), state, scenario, 10, 5, 1, 2, 1.5D);
    }

    private static BlockDropRecipe recipe(Item source, String state, String scenario) {
        return recipe(source, state, scenario, "minecraft:blocks/rock");
    }

    /** Drawn text as "x,y text" and items as "id@x,y*scale". */
    private static List<String> card(BlockDropRecipe recipe) {
        GuiGraphics graphics = new GuiGraphics();
        CATEGORY.draw(recipe, null, graphics, 0, 0);
        return graphics.drawn().stream().map(d -> d.text() != null ? d.x() + "," + d.y() + " " + d.text()
                : d.stack().getItem() + "@" + d.x() + "," + d.y() + "*" + d.scale()).toList();
    }

    private static List<String> tooltip(BlockDropRecipe recipe, double x, double y) {
        return CATEGORY.getTooltipStrings(recipe, null, x, y).stream().map(Component::getString).toList();
    }

    @Test
    void cardLayout() {
        // Tool title and icon, fortune icon with level label, stats cut to the 120 px column,
        // and only the meaningful state key.
        assertEquals(List.of("minecraft:netherite_pickaxe@28,5*0.9", "minecraft:emerald@47,4*0.5", "47,14 III",
                        "66,6 Pickaxe", "28,20 50.0% • x1-2 • av...", "28,42 item.minecraft.rock", "28,52 State: Bites: 3"),
                card(recipe(ROCK, "Block{minecraft:cake}[bites=3,waterlogged=false]", "fortune III pickaxe")));
        // Silk wins over fortune: book only, no level label; merged labels title by the tool on the icon.
        assertEquals(List.of("minecraft:shears@28,5*0.9", "minecraft:enchanted_book@47,4*0.5", "66,6 Shears"),
                card(recipe(ROCK, "", "shears + shovel + silk touch fortune III hoe")).subList(0, 3));
        // No tool: prettified title, cut to the 82 px header.
        assertEquals("66,6 Hand / No ...", card(recipe(ROCK, "", "hand / no tool")).get(0));
        // No properties, only low-signal ones, a noisy modded key, or the collapsed marker: no state line.
        for (String state : List.of("Block{minecraft:rock}", "[waterlogged=true,facing=north]", "[bites=3,slab_type=top]",
                DropRecipeCompactor.COLLAPSED_ATTACHMENT_STATE_VARIANTS)) {
            assertTrue(card(recipe(ROCK, state, "pickaxe")).stream().noneMatch(s -> s.contains("State")), state);
        }
        // A source wider than 120 px moves to the wide line (cut to 164 px) and the state line goes.
        List<String> wide = card(recipe(LONG, "[bites=3]", "pickaxe"));
        assertEquals("6,54 item.minecraft.extremely...", wide.get(wide.size() - 1));
        assertTrue(wide.stream().noneMatch(s -> s.contains("State") || s.startsWith("28,42")));
    }

    @Test
    void tooltipLines() {
        BlockDropRecipe recipe = recipe(ROCK, "[lit=true,waterlogged=true]", "fortune III pickaxe",
                "minecraft:blocks/a_really_really_long_loot_table_name_here");
        // Wrapped at 220 px; the loot id is one word too wide, so it gets its own cut line.
        assertEquals(List.of("Scenario: Fortune III Pickaxe", "Drop: item.minecraft.gem", "Chance: 50.0% • x1-2 • avg 1.50",
                "Source: item.minecraft.rock", "Block: minecraft:rock", "State: Lit: Yes • Waterlogged: Yes",
                "Hidden on card: Lit, Waterlogged", "Raw state:", "[lit=true,waterlogged=true]",
                "Loot:", "minecraft:blocks/a_really_really_..."), tooltip(recipe, 60, 30));
        // The wide source strip also counts as text; elsewhere there is no tooltip.
        assertFalse(tooltip(recipe, 160, 58).isEmpty());
        assertEquals(List.of(), tooltip(recipe, 0, 0));
        // A raw state equal to its pretty form is not repeated.
        assertFalse(tooltip(recipe(ROCK, "Default", "pickaxe"), 60, 30).stream().anyMatch(s -> s.startsWith("Raw")));
        // The collapsed marker gets one fixed line instead of parsed, hidden and raw lines.
        List<String> collapsed = tooltip(recipe(ROCK, DropRecipeCompactor.COLLAPSED_ATTACHMENT_STATE_VARIANTS, "pickaxe"), 60, 30);
        assertEquals(List.of("State: Equivalent attachment states", "collapsed", "Loot: minecraft:blocks/rock"),
                collapsed.subList(5, collapsed.size()));
    }

    @Test
    void registryNameShape() {
        assertEquals("jeidrops:drop/minecraft/rock/" + Integer.toHexString("pickaxe".hashCode()) + "/"
                        + Integer.toHexString("item.minecraft.gem".hashCode()) + "/" + Integer.toHexString("facing=up".hashCode()),
                CATEGORY.getRegistryName(recipe(ROCK, "facing=up", "pickaxe")).toString());
    }
}
