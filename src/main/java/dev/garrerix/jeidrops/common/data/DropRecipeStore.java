package dev.garrerix.jeidrops.common.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Server and client recipes are kept apart. Copy-on-write lists let readers iterate while another
 * thread replaces the contents; the class lock keeps a reader from seeing a list between its clear
 * and its refill.
 */
public final class DropRecipeStore {
    private static final CopyOnWriteArrayList<BlockDropRecipe> SERVER_RECIPES = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<BlockDropRecipe> CLIENT_RECIPES = new CopyOnWriteArrayList<>();

    private DropRecipeStore() {
    }

    public static synchronized void replaceServer(List<BlockDropRecipe> recipes) {
        SERVER_RECIPES.clear();
        SERVER_RECIPES.addAll(recipes);
    }

    public static synchronized void replaceClient(List<BlockDropRecipe> recipes) {
        CLIENT_RECIPES.clear();
        CLIENT_RECIPES.addAll(recipes);
    }

    /**
     * Returns an immutable copy, so later replacements do not change it.
     */
    public static synchronized List<BlockDropRecipe> serverSnapshot() {
        return List.copyOf(SERVER_RECIPES);
    }

    public static synchronized List<BlockDropRecipe> clientSnapshot() {
        return List.copyOf(CLIENT_RECIPES);
    }

    public static synchronized int serverSize() {
        return SERVER_RECIPES.size();
    }

    public static synchronized int clientSize() {
        return CLIENT_RECIPES.size();
    }
}
