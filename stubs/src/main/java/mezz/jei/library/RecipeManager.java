// Stand-in (stubs/) for Minecraft 1.21.1 and JEI 19, which no registry here serves: only what the mod and the example host call.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;

/**
 * The recipes of each type, in the order added, less those hidden. Synchronized because plugins
 * change recipes from the game's thread while the host reads them from its own.
 */
public final class RecipeManager implements IRecipeManager {
    private final Map<RecipeType<?>, Recipes<?>> byType = new HashMap<>();

    public RecipeManager() {
    }

    @Override
    public synchronized <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes) {
        Objects.requireNonNull(recipes, "recipes");
        Recipes<T> entry = recipes(recipeType);
        for (T recipe : recipes) {
            entry.added.add(Objects.requireNonNull(recipe, "recipe"));
            // Adding an object again shows it again.
            entry.hidden.remove(recipe);
        }
    }

    @Override
    public synchronized <T> void hideRecipes(RecipeType<T> recipeType, Collection<T> recipes) {
        Objects.requireNonNull(recipes, "recipes");
        recipes(recipeType).hidden.addAll(recipes);
    }

    /** The added recipes of the type that are not hidden, in the order added. */
    public synchronized <T> List<T> getVisibleRecipes(RecipeType<T> type) {
        Objects.requireNonNull(type, "type");
        @SuppressWarnings("unchecked")
        Recipes<T> entry = (Recipes<T>) byType.get(type);
        if (entry == null) {
            return List.of();
        }
        List<T> visible = new ArrayList<>();
        for (T recipe : entry.added) {
            if (!entry.hidden.contains(recipe)) {
                visible.add(recipe);
            }
        }
        return Collections.unmodifiableList(visible);
    }

    @SuppressWarnings("unchecked")
    private <T> Recipes<T> recipes(RecipeType<T> type) {
        Objects.requireNonNull(type, "recipeType");
        // Safe: the entry for a type is only ever filled with that type's recipes.
        return (Recipes<T>) byType.computeIfAbsent(type, ignored -> new Recipes<T>());
    }

    /** Hidden is by identity, as JEI hides the very objects it was given, not equal ones. */
    private static final class Recipes<T> {
        private final List<T> added = new ArrayList<>();
        private final Set<T> hidden = Collections.newSetFromMap(new IdentityHashMap<>());
    }
}
