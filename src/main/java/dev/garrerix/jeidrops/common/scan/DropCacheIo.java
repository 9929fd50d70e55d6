/*
 * Persists scanned block-drop recipes as one JSON file in the world's serverconfig folder and
 * reads them back. Every save goes through one internal writer. It builds a root object holding
 * scan counters, a resume cursor and the recipe array, writes it to a sibling ".tmp" file, checks
 * its size against the configured limit and then moves it over the real file. Both loaders read
 * that same file, split by its "complete" flag: load returns recipes only from a finished scan,
 * and loadPartial returns counters and cursor only from an unfinished one. Both loaders ignore
 * files whose format version or mod version differ from the running ones.
 */
package dev.garrerix.jeidrops.common.scan;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.garrerix.jeidrops.JEIDrops;
import dev.garrerix.jeidrops.common.config.JEIDropsConfig;
import dev.garrerix.jeidrops.common.data.BlockDropRecipe;
import dev.garrerix.jeidrops.common.util.ResourceLocations;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModList;

public final class DropCacheIo {
    /**
     * Both loaders reject any file whose "version" differs from this value, so changing it
     * discards every existing cache on its next load.
     */
    private static final int CACHE_VERSION = 4;
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    private DropCacheIo() {
    }

    /**
     * Resolves to <world>/serverconfig/jeidrops/blockdrops-cache.json. The ".tmp" file used by
     * saveInternal and clear sits next to it.
     */
    public static Path cachePath(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT)
                .resolve("serverconfig")
                .resolve("jeidrops")
                .resolve("blockdrops-cache.json");
    }

    /**
     * Marks the file complete but writes every counter and cursor as 0 and the signature as
     * "unknown", so only load will use it, never loadPartial.
     */
    public static void save(MinecraftServer server, List<BlockDropRecipe> recipes) {
        saveInternal(server, recipes, true, 0, 0, 0, 0, 0, 0, 0, 0,
                "complete", 0, 0, 0, "unknown");
    }

    /**
     * Same as savePartial with complete fixed to true and status fixed to "complete", so the
     * result is read by load and skipped by loadPartial.
     */
    public static void saveComplete(MinecraftServer server, List<BlockDropRecipe> recipes, int processedBlocks, int totalBlocks,
                                    int processedStates, int totalStates, int processedScenarios, int totalPlannedScenarios,
                                    int failures, int suppressedSelfDrops, int cursorTargetIndex, int cursorStateIndex,
                                    int cursorScenarioIndex, String scanSignature) {
        saveInternal(server, recipes, true, processedBlocks, totalBlocks, processedStates, totalStates,
                processedScenarios, totalPlannedScenarios, failures, suppressedSelfDrops, "complete",
                cursorTargetIndex, cursorStateIndex, cursorScenarioIndex, scanSignature);
    }

    /**
     * The caller picks the complete flag and status. Passing complete=true makes the file visible
     * to load instead of loadPartial.
     */
    public static void savePartial(MinecraftServer server, List<BlockDropRecipe> recipes, boolean complete, int processedBlocks, int totalBlocks,
                                   int processedStates, int totalStates, int processedScenarios, int totalPlannedScenarios,
                                   int failures, int suppressedSelfDrops, String status, int cursorTargetIndex,
                                   int cursorStateIndex, int cursorScenarioIndex, String scanSignature) {
        saveInternal(server, recipes, complete, processedBlocks, totalBlocks, processedStates, totalStates,
                processedScenarios, totalPlannedScenarios, failures, suppressedSelfDrops, status, cursorTargetIndex,
                cursorStateIndex, cursorScenarioIndex, scanSignature);
    }

    /**
     * Never throws. Every exception is logged and swallowed, so callers cannot tell whether the
     * file was written. An oversized result is also dropped, and in both cases any earlier cache
     * file is left unchanged.
     */
    private static void saveInternal(MinecraftServer server, List<BlockDropRecipe> recipes, boolean complete,
                                     int processedBlocks, int totalBlocks, int processedStates, int totalStates,
                                     int processedScenarios, int totalPlannedScenarios, int failures, int suppressedSelfDrops,
                                     String status, int cursorTargetIndex, int cursorStateIndex,
                                     int cursorScenarioIndex, String scanSignature) {
        Path path = cachePath(server);
        // Writing to a temp file first means the real cache is only replaced once a full,
        // size-checked document exists.
        Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
        try {
            // Needed on the first save of a world, when serverconfig/jeidrops does not exist yet.
            Files.createDirectories(path.getParent());

            JsonObject root = new JsonObject();
            root.addProperty("version", CACHE_VERSION);
            root.addProperty("modId", "jeidrops");
            root.addProperty("modVersion", currentModVersion());
            // generatedAt is written for information only. Neither loader here reads it back.
            root.addProperty("generatedAt", Instant.now().toString());
            root.addProperty("complete", complete);
            root.addProperty("status", status);
            // A null signature is stored as "unknown". Note that loadPartial falls back to "" only
            // when the key is absent, so a resumed scan sees "unknown" here.
            root.addProperty("scanSignature", scanSignature == null ? "unknown" : scanSignature);
            root.addProperty("count", recipes.size());
            root.addProperty("processedBlocks", processedBlocks);
            root.addProperty("totalBlocks", totalBlocks);
            root.addProperty("processedStates", processedStates);
            root.addProperty("totalStates", totalStates);
            root.addProperty("processedScenarios", processedScenarios);
            root.addProperty("totalPlannedScenarios", totalPlannedScenarios);
            root.addProperty("failures", failures);
            root.addProperty("suppressedSelfDrops", suppressedSelfDrops);
            root.addProperty("cursorTargetIndex", cursorTargetIndex);
            root.addProperty("cursorStateIndex", cursorStateIndex);
            root.addProperty("cursorScenarioIndex", cursorScenarioIndex);

            JsonArray array = new JsonArray();
            for (BlockDropRecipe recipe : recipes) {
                array.add(toJson(recipe, server));
            }
            root.add("recipes", array);

            // The try-with-resources closes the writer before Files.size runs, so all buffered
            // output is flushed and counted.
            try (Writer writer = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
            // The size is checked only after full serialization. For example, a 12 MiB result
            // under an 8 MiB limit deletes the temp file and returns, keeping the previous cache.
            long tmpSize = Files.size(tmp);
            long maxSize = JEIDropsConfig.maxCacheFileSizeBytes();
            if (tmpSize > maxSize) {
                JEIDrops.LOGGER.warn(
                        "Refusing to save JEI Drops cache because it is too large: {} bytes > configured limit {} MiB. Path: {}",
                        tmpSize,
                        JEIDropsConfig.maxCacheFileSizeMiB(),
                        path
                );
                Files.deleteIfExists(tmp);
                return;
            }
            try {
                // If the atomic move throws any IOException, a plain replacing move is tried
                // instead. If that also fails, the outer catch logs it.
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicMoveFailed) {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
            }

            JEIDrops.LOGGER.info(
                    "Saved JEI Drops {}cache: {} recipes, {} exact self-drops suppressed, blocks {}/{} -> {}",
                    complete ? "" : "partial ",
                    recipes.size(),
                    suppressedSelfDrops,
                    processedBlocks,
                    totalBlocks,
                    path
            );
        } catch (Exception e) {
            // Catches Exception rather than only IOException, so runtime failures while
            // serializing recipes or stacks are also just logged.
            JEIDrops.LOGGER.warn("Failed to save JEI Drops cache at {}", path, e);
        } finally {
            try {
                // After a successful move the temp file is already gone, so this only removes
                // leftovers from the size-limit return or a failure.
                Files.deleteIfExists(tmp);
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns an immutable empty list for a missing, oversized, unparsable, wrong-version or
     * incomplete file, so callers cannot tell "no cache" from "rejected cache".
     */
    public static List<BlockDropRecipe> load(MinecraftServer server) {
        Path path = cachePath(server);
        if (!Files.isRegularFile(path)) {
            return List.of();
        }
        // The size is checked before opening the file, so an oversized file is never parsed.
        if (!isWithinConfiguredCacheSize(path, "complete cache")) {
            return List.of();
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            // A non-numeric "version" makes getAsInt throw. The catch below turns that into an
            // empty list.
            if (root == null || !root.has("version") || root.get("version").getAsInt() != CACHE_VERSION) {
                return List.of();
            }
            if (!isGeneratedByThisModVersion(root)) {
                JEIDrops.LOGGER.info("Ignoring JEI Drops cache from different mod version: fileModVersion={}, currentModVersion={} <- {}",
                        stringOr(root, "modVersion", "<missing>"), currentModVersion(), path);
                return List.of();
            }
            // A file with no "complete" key is treated as complete here. loadPartial, in contrast,
            // rejects such a file.
            if (root.has("complete") && !root.get("complete").getAsBoolean()) {
                JEIDrops.LOGGER.info(
                        "Ignoring incomplete JEI Drops cache for normal load at {}: status={}, recipes={}, blocks={}/{}. It may still be resumable.",
                        path,
                        stringOr(root, "status", "unknown"),
                        intOr(root, "count", -1),
                        intOr(root, "processedBlocks", -1),
                        intOr(root, "totalBlocks", -1)
                );
                return List.of();
            }

            // Any malformed entry makes readRecipes throw, which rejects the whole file. Entries
            // whose stacks decode as empty are silently skipped instead.
            List<BlockDropRecipe> recipes = readRecipes(root, server);
            JEIDrops.LOGGER.info("Loaded JEI Drops cache: {} recipes <- {}", recipes.size(), path);
            return recipes;
        } catch (Exception e) {
            JEIDrops.LOGGER.warn("Failed to load JEI Drops cache at {}", path, e);
            return List.of();
        }
    }

    /**
     * Returns null, not an empty result, whenever the file is missing or unusable. Callers must
     * null-check before resuming.
     */
    public static PartialCache loadPartial(MinecraftServer server) {
        Path path = cachePath(server);
        if (!Files.isRegularFile(path)) {
            return null;
        }
        if (!isWithinConfiguredCacheSize(path, "partial cache")) {
            return null;
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root == null || !root.has("version") || root.get("version").getAsInt() != CACHE_VERSION) {
                return null;
            }
            if (!isGeneratedByThisModVersion(root)) {
                JEIDrops.LOGGER.info("Ignoring JEI Drops partial cache from different mod version: fileModVersion={}, currentModVersion={} <- {}",
                        stringOr(root, "modVersion", "<missing>"), currentModVersion(), path);
                return null;
            }
            // Only an explicit "complete": false qualifies as resumable. A missing key or true
            // returns null.
            if (!root.has("complete") || root.get("complete").getAsBoolean()) {
                return null;
            }

            List<BlockDropRecipe> recipes = readRecipes(root, server);
            // Missing totals and cursor indices become -1, while missing progress counters become
            // 0 and a missing signature becomes "". This lets a missing cursor be told apart from
            // a cursor at index 0.
            PartialCache partial = new PartialCache(
                    recipes,
                    intOr(root, "processedBlocks", 0),
                    intOr(root, "totalBlocks", 0),
                    intOr(root, "processedStates", 0),
                    intOr(root, "totalStates", -1),
                    intOr(root, "processedScenarios", 0),
                    intOr(root, "totalPlannedScenarios", -1),
                    intOr(root, "failures", 0),
                    intOr(root, "suppressedSelfDrops", 0),
                    intOr(root, "cursorTargetIndex", -1),
                    intOr(root, "cursorStateIndex", -1),
                    intOr(root, "cursorScenarioIndex", -1),
                    stringOr(root, "scanSignature", "")
            );
            JEIDrops.LOGGER.info(
                    "Loaded resumable JEI Drops partial cache candidate: {} recipes, blocks={}/{}, states={}/{}, scenarios={}/{}, cursor={}/{}/{}, signature={} <- {}",
                    recipes.size(),
                    partial.processedBlocks(),
                    partial.totalBlocks(),
                    partial.processedStates(),
                    partial.totalStates(),
                    partial.processedScenarios(),
                    partial.totalPlannedScenarios(),
                    partial.cursorTargetIndex(),
                    partial.cursorStateIndex(),
                    partial.cursorScenarioIndex(),
                    partial.scanSignature(),
                    path
            );
            return partial;
        } catch (Exception e) {
            JEIDrops.LOGGER.warn("Failed to load JEI Drops partial cache at {}", path, e);
            return null;
        }
    }

    /**
     * Both modId and modVersion must match. If the running version resolves to "unknown", a file
     * saved under "unknown" still counts as a match.
     */
    private static boolean isGeneratedByThisModVersion(JsonObject root) {
        if (root == null) {
            return false;
        }
        if (!"jeidrops".equals(stringOr(root, "modId", ""))) {
            return false;
        }
        return currentModVersion().equals(stringOr(root, "modVersion", ""));
    }

    /**
     * Any Throwable during the lookup, or an absent "jeidrops" container, yields "unknown" rather
     * than failing the save or load.
     */
    private static String currentModVersion() {
        try {
            return ModList.get().getModContainerById("jeidrops")
                    .map(container -> container.getModInfo().getVersion().toString())
                    .orElse("unknown");
        } catch (Throwable ignored) {
            return "unknown";
        }
    }

    /**
     * The non-short-circuit |= attempts both deletions and returns true if either file existed. If
     * the first deletion throws, the temp file is not tried and false is returned.
     */
    public static boolean clear(MinecraftServer server) {
        Path path = cachePath(server);
        Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
        boolean deleted = false;
        try {
            deleted |= Files.deleteIfExists(path);
            deleted |= Files.deleteIfExists(tmp);
            return deleted;
        } catch (IOException e) {
            JEIDrops.LOGGER.warn("Failed to clear JEI Drops cache at {}", path, e);
            return false;
        }
    }

    /**
     * The limit is inclusive: a file exactly maxCacheFileSizeBytes long passes. A failure to read
     * the size is logged and counts as a rejection.
     */
    private static boolean isWithinConfiguredCacheSize(Path path, String purpose) {
        try {
            long size = Files.size(path);
            long max = JEIDropsConfig.maxCacheFileSizeBytes();
            if (size <= max) {
                return true;
            }

            JEIDrops.LOGGER.warn(
                    "Ignoring JEI Drops {} because it is too large: {} bytes > configured limit {} MiB. Path: {}",
                    purpose,
                    size,
                    JEIDropsConfig.maxCacheFileSizeMiB(),
                    path
            );
            return false;
        } catch (IOException e) {
            JEIDrops.LOGGER.warn("Failed to stat JEI Drops {} at {}", purpose, path, e);
            return false;
        }
    }

    /**
     * A missing "recipes" array gives an empty list. Each entry goes through fromJson, and one bad
     * entry throws out of the whole read.
     */
    private static List<BlockDropRecipe> readRecipes(JsonObject root, MinecraftServer server) throws Exception {
        JsonArray array = root.getAsJsonArray("recipes");
        if (array == null) {
            return List.of();
        }

        List<BlockDropRecipe> recipes = new ArrayList<>(array.size());
        for (JsonElement element : array) {
            BlockDropRecipe recipe = fromJson(element.getAsJsonObject(), server);
            // An empty output or source stack usually means the stored item no longer decodes, so
            // that recipe is dropped rather than shown.
            if (!recipe.outputStack().isEmpty() && !recipe.sourceStack().isEmpty()) {
                recipes.add(recipe);
            }
        }
        return recipes;
    }

    /**
     * The field names written here must match the keys fromJson reads. Renaming one without the
     * other breaks loading of every recipe.
     */
    private static JsonObject toJson(BlockDropRecipe recipe, MinecraftServer server) {
        JsonObject o = new JsonObject();
        o.addProperty("sourceBlock", recipe.sourceBlockId().toString());
        o.addProperty("lootTable", recipe.lootTableId().toString());
        o.add("sourceStack", stackToJson(recipe.sourceStack(), server));
        o.add("outputStack", stackToJson(recipe.outputStack(), server));
        o.addProperty("blockState", recipe.blockState());
        o.addProperty("scenario", recipe.scenario());
        o.addProperty("samples", recipe.samples());
        o.addProperty("hitSamples", recipe.hitSamples());
        o.addProperty("minCount", recipe.minCount());
        o.addProperty("maxCount", recipe.maxCount());
        o.addProperty("averageCount", recipe.averageCount());
        return o;
    }

    /**
     * Every key is required. A missing key makes get return null and the chained getAs call throw,
     * which rejects the whole cache file.
     */
    private static BlockDropRecipe fromJson(JsonObject o, MinecraftServer server) throws Exception {
        return new BlockDropRecipe(
                ResourceLocations.parse(o.get("sourceBlock").getAsString()),
                ResourceLocations.parse(o.get("lootTable").getAsString()),
                stackFromJson(o.getAsJsonObject("sourceStack"), server),
                stackFromJson(o.getAsJsonObject("outputStack"), server),
                o.get("blockState").getAsString(),
                o.get("scenario").getAsString(),
                o.get("samples").getAsInt(),
                o.get("hitSamples").getAsInt(),
                o.get("minCount").getAsInt(),
                o.get("maxCount").getAsInt(),
                o.get("averageCount").getAsDouble()
        );
    }

    /**
     * The stack is saved to a CompoundTag with the server's registry access and stored as its SNBT
     * text inside a nested object under "stack".
     */
    private static JsonObject stackToJson(ItemStack stack, MinecraftServer server) {
        JsonObject o = new JsonObject();
        o.addProperty("stack", stack.save(server.registryAccess()).toString());
        return o;
    }

    /**
     * A missing object or key gives ItemStack.EMPTY. parseOptional also returns an empty stack
     * rather than throwing for tags it cannot decode, and readRecipes then drops that recipe.
     */
    private static ItemStack stackFromJson(JsonObject o, MinecraftServer server) throws Exception {
        if (o == null || !o.has("stack")) {
            return ItemStack.EMPTY;
        }
        // TagParser throws on malformed SNBT text, and that exception propagates up and rejects
        // the whole file.
        CompoundTag tag = TagParser.parseTag(o.get("stack").getAsString());
        return ItemStack.parseOptional(server.registryAccess(), tag);
    }

    /**
     * Treats an explicit JSON null like a missing key. A present non-numeric value still throws
     * from getAsInt.
     */
    private static int intOr(JsonObject root, String key, int fallback) {
        return root.has(key) && !root.get(key).isJsonNull() ? root.get(key).getAsInt() : fallback;
    }

    /**
     * Same null handling as intOr. A present value that cannot be read as a string throws.
     */
    private static String stringOr(JsonObject root, String key, String fallback) {
        return root.has(key) && !root.get(key).isJsonNull() ? root.get(key).getAsString() : fallback;
    }

    /**
     * Holds the recipes and scan progress of an unfinished scan exactly as savePartial stored
     * them, with the -1, 0 or "" fallbacks applied by loadPartial for missing keys.
     */
    public record PartialCache(List<BlockDropRecipe> recipes,
                               int processedBlocks,
                               int totalBlocks,
                               int processedStates,
                               int totalStates,
                               int processedScenarios,
                               int totalPlannedScenarios,
                               int failures,
                               int suppressedSelfDrops,
                               int cursorTargetIndex,
                               int cursorStateIndex,
                               int cursorScenarioIndex,
                               String scanSignature) {
    }
}
