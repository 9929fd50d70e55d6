// Stand-in (stubs/) for Minecraft 1.21.1 and JEI 19, which no registry here serves: only what the mod and the example host call.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

/** What plugins register at start-up: categories kept for the host, recipes passed to the manager. */
public final class Registrations implements IRecipeCategoryRegistration, IRecipeRegistration {
    private final RecipeManager manager;
    private final GuiHelper helper;
    private final List<IRecipeCategory<?>> categories = new ArrayList<>();

    public Registrations(RecipeManager manager, GuiHelper helper) {
        this.manager = Objects.requireNonNull(manager, "manager");
        this.helper = Objects.requireNonNull(helper, "helper");
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        for (IRecipeCategory<?> category : recipeCategories) {
            categories.add(Objects.requireNonNull(category, "recipeCategory"));
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return helper;
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes) {
        manager.addRecipes(recipeType, recipes);
    }

    public List<IRecipeCategory<?>> categories() {
        return List.copyOf(categories);
    }
}
