package dev.garrerix.jeidrops.common.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Server and client recipes are kept apart. Copy-on-write lists let readers iterate while another
 * thread replaces the contents.
 */
public final class DropRecipeStore {
    private static final CopyOnWriteArrayList<BlockDropRecipe> SERVER_RECIPES = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<BlockDropRecipe> CLIENT_RECIPES = new CopyOnWriteArrayList<>();

    private DropRecipeStore() {
    }

    public static void replaceServer(List<BlockDropRecipe> recipes) {
        SERVER_RECIPES.clear();
        SERVER_RECIPES.addAll(recipes);
    }

    public static void replaceClient(List<BlockDropRecipe> recipes) {
        CLIENT_RECIPES.clear();
        CLIENT_RECIPES.addAll(recipes);
    }

    /**
     * Returns an immutable copy, so later replacements do not change it.
     */
    public static List<BlockDropRecipe> serverSnapshot() {
        return List.copyOf(SERVER_RECIPES);
    }

    public static List<BlockDropRecipe> clientSnapshot() {
        return List.copyOf(CLIENT_RECIPES);
    }

    public static int serverSize() {
        return SERVER_RECIPES.size();
    }

    public static int clientSize() {
        return CLIENT_RECIPES.size();
    }
}
