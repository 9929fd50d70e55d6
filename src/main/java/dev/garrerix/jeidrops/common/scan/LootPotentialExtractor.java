package dev.garrerix.jeidrops.common.scan;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.garrerix.jeidrops.common.util.ResourceLocations;

import java.io.Reader;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;

/**
 * Static loot-table JSON helpers: lists the item entries a table can produce and
 * detects tables that appear to depend on a real block entity, so the scanner can
 * skip runtime sampling for them.
 */
final class LootPotentialExtractor {
    /**
     * Keyed by table id and cleared when the server's resources change (another world or a
     * reload), so an analysis never outlives the data packs it was read from.
     */
    private static final ConcurrentHashMap<ResourceLocation, LootTableAnalysis> ANALYSIS_CACHE = new ConcurrentHashMap<>();
    private static volatile ResourceManager analysisSource;

    private LootPotentialExtractor() {
    }

    static boolean likelyRequiresRealBlockEntity(MinecraftServer server, ResourceLocation lootTableId) {
        return analysis(server, lootTableId).requiresRealBlockEntity();
    }

    static Set<Item> potentialItemOutputs(MinecraftServer server, ResourceLocation lootTableId) {
        return analysis(server, lootTableId).potentialItems();
    }

    private static LootTableAnalysis analysis(MinecraftServer server, ResourceLocation lootTableId) {
        if (server == null || lootTableId == null) {
            return LootTableAnalysis.EMPTY;
        }
        ResourceManager resources = server.getResourceManager();
        if (resources != analysisSource) {
            ANALYSIS_CACHE.clear();
            analysisSource = resources;
        }
        // Runs at most once per id and resource set, and EMPTY results are cached as well.
        return ANALYSIS_CACHE.computeIfAbsent(lootTableId, ignored -> loadAnalysis(resources, lootTableId));
    }

    private static LootTableAnalysis loadAnalysis(ResourceManager resources, ResourceLocation lootTableId) {
        // Reads the raw table JSON from "loot_table/<path>.json" in the table's namespace. If it
        // is missing, the result has no items and sampling is not skipped.
        ResourceLocation jsonLocation = ResourceLocations.of(lootTableId.getNamespace(), "loot_table/" + lootTableId.getPath() + ".json");
        Optional<Resource> resource = resources.getResource(jsonLocation);
        if (resource.isEmpty()) {
            return LootTableAnalysis.EMPTY;
        }

        LinkedHashSet<Item> out = new LinkedHashSet<>();
        boolean requiresRealBlockEntity = false;
        // A read or parse failure keeps any items gathered so far and leaves the block-entity flag
        // false.
        try (Reader reader = resource.get().openAsReader()) {
            JsonElement root = JsonParser.parseReader(reader);
            collectItems(root, out);
            requiresRealBlockEntity = containsRealBlockEntityRequirement(root);
        } catch (Throwable ignored) {
        }
        return new LootTableAnalysis(Set.copyOf(out), requiresRealBlockEntity);
    }

    /**
     * Walks objects and arrays at any depth, so item entries nested inside other entries are still
     * found.
     */
    private static void collectItems(JsonElement element, Set<Item> out) {
        if (element == null || element.isJsonNull()) {
            return;
        }
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                collectItems(child, out);
            }
            return;
        }
        if (!element.isJsonObject()) {
            return;
        }

        JsonObject object = element.getAsJsonObject();
        maybeCollectItemEntry(object, out);
        for (String key : object.keySet()) {
            collectItems(object.get(key), out);
        }
    }

    /**
     * True when any object at any depth has a source, target, type or function key
     * (case-insensitive) whose string value contains one of the markers.
     */
    private static boolean containsRealBlockEntityRequirement(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return false;
        }
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                if (containsRealBlockEntityRequirement(child)) {
                    return true;
                }
            }
            return false;
        }
        if (!element.isJsonObject()) {
            return false;
        }

        JsonObject object = element.getAsJsonObject();
        for (String key : object.keySet()) {
            JsonElement value = object.get(key);
            String keyLower = key.toLowerCase(Locale.ROOT);
            if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                String valueLower = value.getAsString().toLowerCase(Locale.ROOT);
                if ((keyLower.equals("source") || keyLower.equals("target") || keyLower.equals("type") || keyLower.equals("function"))
                        && looksBlockEntitySensitive(valueLower)) {
                    return true;
                }
            }
            if (containsRealBlockEntityRequirement(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean looksBlockEntitySensitive(String text) {
        return text.contains("block_entity")
                || text.contains("tile_entity")
                || text.contains("tileentity")
                || text.contains("blockentity")
                || text.contains("retextur");
    }

    /**
     * Accepts objects with a primitive "name" and a type of "item" or ending in ":item", e.g.
     * "minecraft:item". Only registered items are added.
     */
    private static void maybeCollectItemEntry(JsonObject object, Set<Item> out) {
        if (!object.has("name") || !object.get("name").isJsonPrimitive()) {
            return;
        }

        String type = object.has("type") && object.get("type").isJsonPrimitive() ? object.get("type").getAsString() : "";
        if (!type.endsWith(":item") && !type.equals("item")) {
            return;
        }

        ResourceLocation id = ResourceLocation.tryParse(object.get("name").getAsString());
        if (id == null) {
            return;
        }
        // The item registry answers an unknown id with air, so only registered ids are looked up.
        Item item = BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.get(id) : null;
        if (item != null) {
            out.add(item);
        }
    }

    /**
     * EMPTY means no listed items and no need for a real block entity, so sampling goes ahead as
     * normal.
     */
    private record LootTableAnalysis(Set<Item> potentialItems, boolean requiresRealBlockEntity) {
        private static final LootTableAnalysis EMPTY = new LootTableAnalysis(Set.of(), false);
    }
}
