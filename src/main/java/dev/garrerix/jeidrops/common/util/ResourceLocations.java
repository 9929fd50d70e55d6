package dev.garrerix.jeidrops.common.util;

import net.minecraft.resources.ResourceLocation;

/**
 * One place for building resource locations, so callers don't depend on which factory the game
 * version names.
 */
public final class ResourceLocations {
    private ResourceLocations() {
    }

    public static ResourceLocation of(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    /** Text without a namespace takes "minecraft"; invalid text throws. */
    public static ResourceLocation parse(String text) {
        return ResourceLocation.parse(text);
    }
}
