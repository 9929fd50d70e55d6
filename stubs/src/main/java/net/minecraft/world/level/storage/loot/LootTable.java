// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * A loot table read from the game's JSON format, for the subset block tables here use: item and
 * alternatives entries; set_count, apply_bonus (ore_drops) and copy_components functions;
 * random_chance, match_tool, block_state_property, inverted, any_of and survives_explosion
 * conditions. Anything else is refused when the table is read.
 */
public final class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of(), List.of());
    private final List<Pool> pools;
    private final List<Function> functions;

    private LootTable(List<Pool> pools, List<Function> functions) {
        this.pools = pools;
        this.functions = functions;
    }

    public static LootTable fromJson(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        for (JsonElement pool : array(json, "pools")) {
            JsonObject o = pool.getAsJsonObject();
            List<Entry> entries = new ArrayList<>();
            for (JsonElement entry : array(o, "entries")) {
                entries.add(entry(entry.getAsJsonObject()));
            }
            pools.add(new Pool(number(o.get("rolls")), conditions(o), entries, functions(o)));
        }
        return new LootTable(pools, functions(json));
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        // Draws from a fresh thread-local source on every call, whereas the game rolls with the
        // level's random or a named random sequence, so seeds and sequences have no effect here.
        Random random = ThreadLocalRandom.current();
        List<ItemStack> out = new ArrayList<>();
        for (Pool pool : pools) {
            if (!test(pool.conditions, params, random)) {
                continue;
            }
            // Only rolls is read, whereas the game adds bonus_rolls scaled by the roll's luck, so
            // a pool with bonus_rolls yields fewer rolls here.
            int rolls = pool.rolls.getInt(random);
            for (int i = 0; i < rolls; i++) {
                // Each entry's conditions are rolled once per roll; a weighted pick among those that pass drops.
                List<ItemStack> rolled = new ArrayList<>();
                List<Producer> candidates = new ArrayList<>();
                List<Integer> weights = new ArrayList<>();
                int totalWeight = 0;
                for (Entry entry : pool.entries) {
                    Producer producer = entry.expand(params, random);
                    if (producer != null) {
                        candidates.add(producer);
                        // The plain weight is used, whereas the game adjusts each entry's weight
                        // by its quality times luck. Example: weights 3 and 1 give the first entry
                        // a pick below 3, which is three chances in four.
                        weights.add(entry.weight());
                        totalWeight += entry.weight();
                    }
                }
                if (candidates.isEmpty()) {
                    continue;
                }
                int pick = random.nextInt(totalWeight);
                for (int c = 0; c < candidates.size(); c++) {
                    pick -= weights.get(c);
                    if (pick < 0) {
                        candidates.get(c).create(params, random, rolled);
                        break;
                    }
                }
                for (ItemStack stack : rolled) {
                    out.add(apply(functions, apply(pool.functions, stack, params, random), params, random));
                }
            }
        }
        // Empty stacks are dropped, but oversized ones are kept whole, whereas the game splits a
        // stack above the item's maximum stack size into several.
        out.removeIf(ItemStack::isEmpty);
        return out;
    }

    private static ItemStack apply(List<Function> functions, ItemStack stack, LootParams params, Random random) {
        for (Function function : functions) {
            stack = function.apply(stack, params, random);
        }
        return stack;
    }

    private static boolean test(List<Condition> conditions, LootParams params, Random random) {
        for (Condition condition : conditions) {
            if (!condition.test(params, random)) {
                return false;
            }
        }
        return true;
    }

    private static Entry entry(JsonObject o) {
        List<Condition> conditions = conditions(o);
        int weight = o.has("weight") ? o.get("weight").getAsInt() : 1;
        switch (type(o, "type")) {
            case "item" -> {
                Item item = item(o.get("name").getAsString());
                List<Function> functions = functions(o);
                return new Entry(weight, (params, random) -> test(conditions, params, random)
                        ? (p, r, out) -> out.add(apply(functions, new ItemStack(item), p, r)) : null);
            }
            case "alternatives" -> {
                List<Entry> children = new ArrayList<>();
                for (JsonElement child : array(o, "children")) {
                    children.add(entry(child.getAsJsonObject()));
                }
                // The first child whose conditions pass is the one that drops.
                return new Entry(weight, (params, random) -> {
                    if (!test(conditions, params, random)) {
                        return null;
                    }
                    for (Entry child : children) {
                        Producer producer = child.expand(params, random);
                        if (producer != null) {
                            return producer;
                        }
                    }
                    return null;
                });
            }
            default -> throw new IllegalArgumentException("Unsupported loot entry type " + o.get("type"));
        }
    }

    private static List<Function> functions(JsonObject o) {
        List<Function> out = new ArrayList<>();
        for (JsonElement element : array(o, "functions")) {
            JsonObject f = element.getAsJsonObject();
            List<Condition> conditions = conditions(f);
            Function function = switch (type(f, "function")) {
                case "set_count" -> {
                    NumberProvider count = number(f.get("count"));
                    boolean add = f.has("add") && f.get("add").getAsBoolean();
                    yield (stack, params, random) -> {
                        stack.setCount(Math.max(0, (add ? stack.getCount() : 0) + count.getInt(random)));
                        return stack;
                    };
                }
                case "apply_bonus" -> {
                    if (!type(f, "formula").equals("ore_drops")) {
                        throw new IllegalArgumentException("Unsupported apply_bonus formula " + f.get("formula"));
                    }
                    ResourceLocation enchantment = ResourceLocation.parse(f.get("enchantment").getAsString());
                    yield (stack, params, random) -> {
                        ItemStack tool = params.getOptionalParameter(LootContextParams.TOOL);
                        int level = tool == null ? 0 : tool.getEnchantmentLevel(enchantment);
                        if (level > 0) {
                            int bonus = Math.max(0, random.nextInt(level + 2) - 1);
                            stack.setCount(stack.getCount() * (bonus + 1));
                        }
                        return stack;
                    };
                }
                case "copy_components" -> {
                    if (!f.get("source").getAsString().equals("block_entity")) {
                        throw new IllegalArgumentException("Unsupported copy_components source " + f.get("source"));
                    }
                    // A simulated roll never has a block entity to copy from.
                    yield (stack, params, random) -> {
                        params.getParameter(LootContextParams.BLOCK_ENTITY);
                        return stack;
                    };
                }
                default -> throw new IllegalArgumentException("Unsupported loot function " + f.get("function"));
            };
            out.add((stack, params, random) -> test(conditions, params, random) ? function.apply(stack, params, random) : stack);
        }
        return out;
    }

    private static List<Condition> conditions(JsonObject o) {
        List<Condition> out = new ArrayList<>();
        for (JsonElement element : array(o, "conditions")) {
            out.add(condition(element.getAsJsonObject()));
        }
        return out;
    }

    private static Condition condition(JsonObject c) {
        switch (type(c, "condition")) {
            case "random_chance" -> {
                // Reads a plain number only, whereas the game's random_chance also takes a number
                // provider object for its chance.
                float chance = c.get("chance").getAsFloat();
                return (params, random) -> random.nextFloat() < chance;
            }
            // In the game this fails with chance 1 - 1/radius when an explosion radius is given.
            // Without one it passes, as it always does here.
            case "survives_explosion" -> {
                // Only explosions roll with a radius, and a simulated roll is never one.
                return (params, random) -> true;
            }
            case "inverted" -> {
                Condition term = condition(c.getAsJsonObject("term"));
                return (params, random) -> !term.test(params, random);
            }
            case "any_of" -> {
                List<Condition> terms = new ArrayList<>();
                for (JsonElement term : array(c, "terms")) {
                    terms.add(condition(term.getAsJsonObject()));
                }
                return (params, random) -> terms.stream().anyMatch(term -> term.test(params, random));
            }
            case "block_state_property" -> {
                ResourceLocation block = ResourceLocation.parse(c.get("block").getAsString());
                JsonObject properties = c.has("properties") ? c.getAsJsonObject("properties") : new JsonObject();
                return (params, random) -> {
                    BlockState state = params.getOptionalParameter(LootContextParams.BLOCK_STATE);
                    if (state == null || !block.equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()))) {
                        return false;
                    }
                    // Each property value is read as a string, whereas the game also allows a
                    // min/max range object here, which this stub cannot read.
                    return properties.entrySet().stream()
                            .allMatch(e -> e.getValue().getAsString().equals(state.getValueName(e.getKey())));
                };
            }
            case "match_tool" -> {
                Predicate<ItemStack> predicate = toolPredicate(c.getAsJsonObject("predicate"));
                return (params, random) -> {
                    ItemStack tool = params.getOptionalParameter(LootContextParams.TOOL);
                    return tool != null && predicate.test(tool);
                };
            }
            default -> throw new IllegalArgumentException("Unsupported loot condition " + c.get("condition"));
        }
    }

    /** items (one id or a list) and predicates."minecraft:enchantments" with a minimum level. */
    private static Predicate<ItemStack> toolPredicate(JsonObject o) {
        Predicate<ItemStack> predicate = stack -> true;
        if (o.has("items")) {
            List<Item> items = new ArrayList<>();
            JsonElement names = o.get("items");
            // Only item ids are read, whereas the game's items field may also name an item tag
            // with a leading #, which this stub cannot parse.
            for (JsonElement name : names.isJsonArray() ? names.getAsJsonArray() : single(names)) {
                items.add(item(name.getAsString()));
            }
            predicate = predicate.and(stack -> items.contains(stack.getItem()));
        }
        JsonObject predicates = o.has("predicates") ? o.getAsJsonObject("predicates") : new JsonObject();
        for (String key : predicates.keySet()) {
            if (!key.equals("minecraft:enchantments")) {
                throw new IllegalArgumentException("Unsupported item predicate " + key);
            }
            for (JsonElement element : predicates.getAsJsonArray(key)) {
                JsonObject e = element.getAsJsonObject();
                ResourceLocation enchantment = ResourceLocation.parse(e.get("enchantments").getAsString());
                // Only the lower bound is read, whereas the game also honours a max in levels.
                // Example: levels min 1, max 2 matches a level-3 tool here but not in the game.
                int min = e.has("levels") ? e.getAsJsonObject("levels").get("min").getAsInt() : 1;
                predicate = predicate.and(stack -> stack.getEnchantmentLevel(enchantment) >= min);
            }
        }
        return predicate;
    }

    private static Item item(String name) {
        ResourceLocation id = ResourceLocation.parse(name);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalArgumentException("Unknown item " + id);
        }
        return BuiltInRegistries.ITEM.get(id);
    }

    private static NumberProvider number(JsonElement element) {
        if (element == null) {
            return random -> 1;
        }
        if (element.isJsonPrimitive()) {
            float value = element.getAsFloat();
            return random -> Math.round(value);
        }
        JsonObject o = element.getAsJsonObject();
        return switch (type(o, "type")) {
            case "constant" -> {
                float value = o.get("value").getAsFloat();
                yield random -> Math.round(value);
            }
            case "uniform" -> {
                NumberProvider min = number(o.get("min"));
                NumberProvider max = number(o.get("max"));
                yield random -> {
                    int low = min.getInt(random);
                    int high = max.getInt(random);
                    return low >= high ? low : low + random.nextInt(high - low + 1);
                };
            }
            default -> throw new IllegalArgumentException("Unsupported number provider " + o.get("type"));
        };
    }

    private static String type(JsonObject o, String key) {
        String type = o.get(key).getAsString();
        return type.startsWith("minecraft:") ? type.substring("minecraft:".length()) : type;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonArray single(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private interface NumberProvider {
        int getInt(Random random);
    }

    private interface Condition {
        boolean test(LootParams params, Random random);
    }

    private interface Function {
        ItemStack apply(ItemStack stack, LootParams params, Random random);
    }

    private interface Producer {
        void create(LootParams params, Random random, List<ItemStack> out);
    }

    private interface Expander {
        Producer expand(LootParams params, Random random);
    }

    private record Entry(int weight, Expander expander) {
        Producer expand(LootParams params, Random random) {
            return expander.expand(params, random);
        }
    }

    private record Pool(NumberProvider rolls, List<Condition> conditions, List<Entry> entries, List<Function> functions) {
    }
}
