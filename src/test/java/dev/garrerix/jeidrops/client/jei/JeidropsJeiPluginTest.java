/*
 * Checks how the plugin moves drop recipes from the client store into a JEI recipe manager.
 * Registration shows the store sorted in display order. Later replacements swap only the recipes
 * the plugin itself added. Each test first calls onRuntimeUnavailable, then fills DropRecipeStore
 * and builds a fresh RecipeManager through registerRecipes. It then compares the visible recipes
 * of BlockDropCategory.TYPE as labels. The plugin and the registered items are static and shared,
 * so the reset at the start of each test keeps the tests independent of run order.
 */
package dev.garrerix.jeidrops.client.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.garrerix.jeidrops.common.data.BlockDropRecipe;
import dev.garrerix.jeidrops.common.data.DropRecipeStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import mezz.jei.library.GuiHelper;
import mezz.jei.library.JeiRuntime;
import mezz.jei.library.RecipeManager;
import mezz.jei.library.Registrations;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class JeidropsJeiPluginTest {
    static {
        // The registries must be bootstrapped before the static items below are registered; static
        // initializers run in text order, so this block has to stay above the fields.
        Bootstrap.bootStrap();
    }

    /**
     * The names are chosen so that aa_block sorts before bb_block when the source name breaks a
     * tie.
     */
    private static final Item APPLE = item("apple");
    private static final Item BONE = item("bone");
    private static final Item AA = item("aa_block");
    private static final Item BB = item("bb_block");
    /**
     * replaceRuntimeRecipes is static, so the runtime the plugin remembers can outlive one test;
     * hence each test begins with onRuntimeUnavailable.
     */
    private static final JeidropsJeiPlugin PLUGIN = new JeidropsJeiPlugin();

    private static Item item(String name) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item());
    }

    /**
     * Every recipe shares one loot table id, an empty block state and all-1 statistics, so only
     * source, output and scenario tell recipes apart in the labels.
     */
    private static BlockDropRecipe recipe(Item source, Item output, String scenario) {
        return new BlockDropRecipe(BuiltInRegistries.ITEM.getKey(source), ResourceLocation.withDefaultNamespace("blocks/x"),
                new ItemStack(source), new ItemStack(output), "", scenario, 1, 1, 1, 1, 1.0D);
    }

    /**
     * Joins output, scenario and source in the order the display sort ranks them, so a wrong order
     * shows up as a readable list difference.
     */
    private static List<String> labels(List<BlockDropRecipe> recipes) {
        return recipes.stream().map(r -> r.outputStack().getItem() + " | " + r.scenario() + " | " + r.sourceStack().getItem()).toList();
    }

    private static List<String> visible(RecipeManager manager) {
        return labels(manager.getVisibleRecipes(BlockDropCategory.TYPE));
    }

    /**
     * Uses a fresh manager on each call; registration is where the plugin first reads
     * DropRecipeStore.
     */
    private static RecipeManager register() {
        RecipeManager manager = new RecipeManager();
        PLUGIN.registerRecipes(new Registrations(manager, new GuiHelper()));
        return manager;
    }

    @Test
    void registersInDisplayOrderAndReplacesOnlyWithARuntime() {
        // Drops any runtime the other test handed over, so the first replaceRuntimeRecipes below
        // really has no runtime.
        PLUGIN.onRuntimeUnavailable();
        // Output name outranks scenario rank, which outranks source name; merged labels rank as "other".
        List<BlockDropRecipe> sorted = new ArrayList<>();
        // The scenarios are listed in their expected rank: hand, shears, the plain tools, silk
        // touch, then the fortune levels, with fortune 4 and the merged label after them.
        for (String scenario : List.of("hand / no tool", "shears", "pickaxe", "axe", "shovel", "hoe", "silk touch pickaxe",
                "fortune I pickaxe", "fortune II pickaxe", "fortune III pickaxe", "fortune 4 pickaxe", "pickaxe + shovel")) {
            sorted.add(recipe(BB, APPLE, scenario));
        }
        // For the bone output, hand beats pickaxe, and between the two pickaxe recipes the source
        // name puts aa_block first; apple outranks bone, so all twelve apple recipes come before
        // these.
        sorted.addAll(List.of(recipe(BB, BONE, "hand / no tool"), recipe(AA, BONE, "pickaxe"), recipe(BB, BONE, "pickaxe")));
        List<BlockDropRecipe> shuffled = new ArrayList<>(sorted);
        // A fixed seed gives the same shuffled input on every run, so a failure can be reproduced.
        Collections.shuffle(shuffled, new Random(7));
        DropRecipeStore.replaceClient(shuffled);
        RecipeManager manager = register();
        // Registration alone must turn the shuffled store back into display order.
        assertEquals(labels(sorted), visible(manager));

        // No runtime yet: nothing to replace.
        JeidropsJeiPlugin.replaceRuntimeRecipes(List.of(recipe(AA, APPLE, "hoe")));
        assertEquals(labels(sorted), visible(manager));
        // Registration already showed the store, so the runtime must not add it again.
        PLUGIN.onRuntimeAvailable(new JeiRuntime(manager));
        assertEquals(labels(sorted), visible(manager));

        // Another source's recipe of the same type stays: only the set the plugin showed is hidden.
        BlockDropRecipe foreign = recipe(AA, BONE, "foreign");
        // This recipe is added straight to the manager, not through the plugin, so the plugin must
        // leave it visible.
        manager.addRecipes(BlockDropCategory.TYPE, List.of(foreign));
        BlockDropRecipe hoe = recipe(AA, APPLE, "hoe");
        BlockDropRecipe hand = recipe(AA, APPLE, "hand / no tool");
        JeidropsJeiPlugin.replaceRuntimeRecipes(List.of(hoe, hand));
        // The store list is hidden and the new list shown sorted: hand comes before hoe although
        // it was passed second.
        assertEquals(labels(List.of(foreign, hand, hoe)), visible(manager));
        // The next replace hides the list the previous replace added.
        BlockDropRecipe shears = recipe(AA, APPLE, "shears");
        JeidropsJeiPlugin.replaceRuntimeRecipes(List.of(shears));
        assertEquals(labels(List.of(foreign, shears)), visible(manager));
    }

    @Test
    void runtimePushesStoreWhenRegistrationSawNone() {
        PLUGIN.onRuntimeUnavailable();
        // Registration sees an empty store; the store is filled only afterwards, so
        // onRuntimeAvailable must push it, sorted with apple ahead of bone.
        DropRecipeStore.replaceClient(List.of());
        RecipeManager manager = register();
        BlockDropRecipe bone = recipe(AA, BONE, "hoe");
        BlockDropRecipe apple = recipe(AA, APPLE, "hoe");
        DropRecipeStore.replaceClient(List.of(bone, apple));
        PLUGIN.onRuntimeAvailable(new JeiRuntime(manager));
        assertEquals(labels(List.of(apple, bone)), visible(manager));
    }
}
