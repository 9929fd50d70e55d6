// Stand-in (stubs/) for Minecraft 1.21.1 and JEI 19, which no registry here serves: only what the mod and the example host call.
package mezz.jei.library;

import java.util.Objects;

import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.runtime.IJeiRuntime;

/** The runtime handed to plugins once recipes are registered. */
public record JeiRuntime(RecipeManager recipeManager) implements IJeiRuntime {
    public JeiRuntime {
        Objects.requireNonNull(recipeManager, "recipeManager");
    }

    @Override
    public IRecipeManager getRecipeManager() {
        return recipeManager;
    }
}
