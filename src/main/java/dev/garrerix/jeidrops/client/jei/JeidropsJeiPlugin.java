/*
 * Feeds block-drop recipes from the client store into a JEI category, and keeps JEI's copy in step
 * when the store is replaced later. JEI calls the registration callbacks before
 * onRuntimeAvailable. The static runtime and runtimeRecipes fields carry state between those
 * callbacks and replaceRuntimeRecipes, which the sync code calls after a new index arrives. Every
 * list handed to JEI first passes through sortedForDisplay, so equal contents give equal lists and
 * the equality check before pushing works.
 */
package dev.garrerix.jeidrops.client.jei;

import dev.garrerix.jeidrops.JEIDrops;
import dev.garrerix.jeidrops.common.data.BlockDropRecipe;
import dev.garrerix.jeidrops.common.data.DropRecipeStore;
import dev.garrerix.jeidrops.common.util.ResourceLocations;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
@JeiPlugin
public final class JeidropsJeiPlugin implements IModPlugin {
    /**
     * Null until JEI reports its runtime and again after it goes away; while null,
     * replaceRuntimeRecipes does nothing.
     */
    private static IJeiRuntime runtime;
    /**
     * The sorted list JEI currently holds for this category, kept so it can be hidden before a
     * replacement is added.
     */
    private static List<BlockDropRecipe> runtimeRecipes = List.of();

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocations.of("jeidrops", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new BlockDropCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        final List<BlockDropRecipe> recipes = sortedForDisplay(DropRecipeStore.clientSnapshot());
        // Kept as a separate copy so onRuntimeAvailable can compare against exactly what was
        // registered.
        runtimeRecipes = new ArrayList<>(recipes);
        registration.addRecipes(BlockDropCategory.TYPE, recipes);
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        runtime = jeiRuntime;
        final List<BlockDropRecipe> recipes = sortedForDisplay(DropRecipeStore.clientSnapshot());
        // Push only if a sync replaced the store since registration, as the replace it made then
        // had no runtime. Otherwise the recipes registered above are already shown.
        if (!recipes.equals(runtimeRecipes)) {
            replaceRuntimeRecipes(recipes);
        }
    }

    @Override
    public void onRuntimeUnavailable() {
        runtime = null;
        // Reset so that a later runtime starts with nothing recorded and the first replace does
        // not hide recipes from a manager that never had them.
        runtimeRecipes = List.of();
    }

    /**
     * Hides the previously shown recipes and adds the new list in sorted order. Without a runtime
     * it returns at once, and the recipes are then picked up from the store by registerRecipes or
     * onRuntimeAvailable.
     */
    public static void replaceRuntimeRecipes(List<BlockDropRecipe> recipes) {
        if (runtime == null) {
            return;
        }

        try {
            // Skips hiding when nothing is recorded as shown, for example after
            // onRuntimeUnavailable emptied the list.
            if (!runtimeRecipes.isEmpty()) {
                runtime.getRecipeManager().hideRecipes(BlockDropCategory.TYPE, runtimeRecipes);
            }

            final List<BlockDropRecipe> next = sortedForDisplay(recipes);
            runtime.getRecipeManager().addRecipes(BlockDropCategory.TYPE, next);
            // Assigned only after addRecipes returns; if either call throws, the old list stays
            // recorded and the error is logged instead of propagated.
            runtimeRecipes = next;
        } catch (Exception exception) {
            JEIDrops.LOGGER.error("Failed to update JEI Drops recipes at runtime", exception);
        }
    }

    /**
     * Orders by output name, then output description id, scenario rank, source name, source block
     * id and state string; the name and id comparisons are case-insensitive. Recipes with the same
     * output name therefore still fall into a fixed order.
     */
    private static List<BlockDropRecipe> sortedForDisplay(List<BlockDropRecipe> recipes) {
        final List<BlockDropRecipe> out = new ArrayList<>(recipes);
        out.sort(Comparator
                .comparing((BlockDropRecipe recipe) -> recipe.outputStack().getHoverName().getString(), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(recipe -> recipe.outputStack().getDescriptionId(), String.CASE_INSENSITIVE_ORDER)
                .thenComparingInt(JeidropsJeiPlugin::scenarioRank)
                .thenComparing(recipe -> recipe.sourceStack().getHoverName().getString(), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(recipe -> recipe.sourceBlockId().toString())
                .thenComparing(BlockDropRecipe::blockState)
        );
        return out;
    }

    /**
     * Ranks scenario labels for sorting: bare hand first, then the five tools, silk touch, fortune
     * levels, and everything else last. Tool checks are exact matches, so "pickaxe" never ranks as
     * "axe". For example, "Fortune II (pickaxe)" lower-cased contains "fortune ii " and ranks 32;
     * the trailing space stops "fortune i " from matching it. Since the hand check runs first, a
     * label with both "silk" and "hand" ranks 0.
     */
    private static int scenarioRank(BlockDropRecipe recipe) {
        final String scenario = recipe.scenario().toLowerCase(Locale.ROOT);
        if (scenario.contains("hand") || scenario.contains("no tool")) return 0;
        if (scenario.equals("shears")) return 10;
        if (scenario.equals("pickaxe")) return 11;
        if (scenario.equals("axe")) return 12;
        if (scenario.equals("shovel")) return 13;
        if (scenario.equals("hoe")) return 14;
        if (scenario.contains("silk")) return 20;
        if (scenario.contains("fortune i ")) return 31;
        if (scenario.contains("fortune ii ")) return 32;
        if (scenario.contains("fortune iii ")) return 33;
        if (scenario.contains("fortune")) return 39;
        return 90;
    }
}
