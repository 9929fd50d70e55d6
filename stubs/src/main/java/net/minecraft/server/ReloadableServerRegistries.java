// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;

import org.slf4j.Logger;

public final class ReloadableServerRegistries {
    private static final Logger LOGGER = LogUtils.getLogger();

    private ReloadableServerRegistries() {
    }

    /** Reads every loot table and binds every block tag the datapacks hold. */
    public static Holder load(ResourceManager resources) {
        Map<ResourceKey<LootTable>, LootTable> tables = new HashMap<>();
        resources.listResources("loot_table", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath().substring("loot_table/".length(), file.getPath().length() - ".json".length());
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path);
            try (Reader reader = resource.openAsReader()) {
                tables.put(ResourceKey.create(Registries.LOOT_TABLE, id), LootTable.fromJson(JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (Exception e) {
                LOGGER.error("Couldn't parse element {} from {}: {}", id, resource.sourcePackId(), e.getMessage());
            }
        });
        Block.bindTags(loadBlockTags(resources));
        LOGGER.info("Loaded {} loot tables", tables.size());
        return new Holder(tables);
    }

    private static Map<TagKey<Block>, Set<Block>> loadBlockTags(ResourceManager resources) {
        Map<ResourceLocation, JsonObject> raw = new LinkedHashMap<>();
        // Each tag comes only from the highest pack that holds its file, so tag values from
        // several packs are never merged and a "replace" field is not read. The game joins a tag's
        // values across packs unless one of them sets replace.
        resources.listResources("tags/block", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath().substring("tags/block/".length(), file.getPath().length() - ".json".length());
            try (Reader reader = resource.openAsReader()) {
                raw.put(ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path), JsonParser.parseReader(reader).getAsJsonObject());
            } catch (Exception e) {
                LOGGER.error("Couldn't read tag {}: {}", file, e.getMessage());
            }
        });
        Map<TagKey<Block>, Set<Block>> out = new HashMap<>();
        for (ResourceLocation id : raw.keySet()) {
            out.put(TagKey.create(Registries.BLOCK, id), resolve(id, raw, new HashSet<>()));
        }
        return out;
    }

    /** "#ns:tag" values pull in another tag's blocks; unknown blocks are left out. */
    private static Set<Block> resolve(ResourceLocation id, Map<ResourceLocation, JsonObject> raw, Set<ResourceLocation> visiting) {
        Set<Block> blocks = new HashSet<>();
        JsonObject json = raw.get(id);
        if (json == null || !visiting.add(id)) {
            return blocks;
        }
        // Entries must be plain strings here, and an unregistered block id is dropped silently.
        // The game also accepts {"id", "required"} objects, and it refuses to load a tag whose
        // required entry is missing.
        json.getAsJsonArray("values").forEach(value -> {
            String text = value.getAsString();
            if (text.startsWith("#")) {
                blocks.addAll(resolve(ResourceLocation.parse(text.substring(1)), raw, visiting));
            } else if (BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse(text))) {
                blocks.add(BuiltInRegistries.BLOCK.get(ResourceLocation.parse(text)));
            }
        });
        return blocks;
    }

    public static final class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables;

        private Holder(Map<ResourceKey<LootTable>, LootTable> lootTables) {
            this.lootTables = Map.copyOf(lootTables);
        }

        /** A missing table rolls nothing. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.EMPTY);
        }
    }
}
