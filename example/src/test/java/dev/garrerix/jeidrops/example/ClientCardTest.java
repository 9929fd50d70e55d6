/*
 * Renders the block-drop JEI cards as text through the host's "jei" line and checks slot
 * positions, drawn icons and strings, and tooltips. After the scan and the first client index, the
 * test sends the player the server's snapshot plus one extra fence recipe, waits for the client,
 * dumps JEI, and splits the captured output into cards. Cards for stone, silk-touch stone, fortune
 * coal ore and the fence must each contain the given lines.
 */
package dev.garrerix.jeidrops.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.garrerix.jeidrops.common.data.BlockDropRecipe;
import dev.garrerix.jeidrops.common.data.DropRecipeStore;
import dev.garrerix.jeidrops.common.net.JeidropsNetwork;
import dev.garrerix.jeidrops.common.scan.DropScanManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ClientCardTest {
    @Test
    void cardsShowSlotsIconsTextAndTooltip() throws Exception {
        TestWorld world = new TestWorld(TestWorld.config(true, 1, 1, 100));
        ExampleHost host = world.start(false);
        try {
            TestWorld.await("scan", DropScanManager::isReady);
            TestWorld.await("client index", () -> world.logged("JEI Drops index ready on client"));
            // The example's blocks only have states the card hides (age, distance, ...), so the
            // server also sends a fence joined to the east, whose state the card shows.
            ResourceLocation fenceId = ResourceLocation.withDefaultNamespace("oak_fence");
            ItemStack fence = new ItemStack(BuiltInRegistries.ITEM.get(fenceId));
            // A copy, so adding the fence leaves the server store's own snapshot unchanged.
            List<BlockDropRecipe> index = new ArrayList<>(DropRecipeStore.serverSnapshot());
            index.add(new BlockDropRecipe(fenceId, ResourceLocation.withDefaultNamespace("blocks/oak_fence"), fence, fence,
                    "Block{minecraft:oak_fence}[east=true,north=false]", "axe", 4, 4, 1, 1, 1.0D));
            // The index is sent from the server thread, and clientCatchUp then waits for the
            // client to apply it before the dump.
            host.server().submit(() -> {
                JeidropsNetwork.sendDrops(host.player(), index);
                return null;
            }).join();
            ExampleHost.clientCatchUp();
            host.handleLine("jei");
            // The output is split before each line that starts with two spaces and "recipe", so
            // each piece starts with one recipe's line; lines are then trimmed, which makes
            // card.get(0) start with "recipe".
            List<List<String>> cards = Arrays.stream(String.join("\n", world.out).split("\n(?=  recipe )"))
                    .map(card -> card.lines().map(String::trim).toList()).toList();

            // Stone with any pickaxe but silk touch always drops exactly one cobblestone.
            assertCard(cards, "recipe jeidrops:drop/minecraft/stone/", "slot output at (152,28) [output] [1 minecraft:cobblestone]",
                    "slot input at (6,28) [standard] [1 minecraft:stone]", "item at (28,5) x0.90: 1 minecraft:netherite_pickaxe",
                    "string at (66,6) x1.00: \"Pickaxe\"", "string at (28,20) x1.00: \"100% • x1 • avg 1\"",
                    "string at (28,42) x1.00: \"Stone\"", "tooltip: Drop: Cobblestone", "tooltip: Chance: 100% • x1 • avg 1",
                    "tooltip: Source: Stone", "tooltip: Block: minecraft:stone", "tooltip: State: Default",
                    "tooltip: Raw state: Block{minecraft:stone}", "tooltip: Loot: minecraft:blocks/stone");
            // Stone has more than one card under this prefix; assertCard only needs one card with
            // all the given lines.
            assertCard(cards, "recipe jeidrops:drop/minecraft/stone/", "tooltip: Scenario: Silk Touch Pickaxe",
                    "item at (47,4) x0.50: 1 minecraft:enchanted_book", "tooltip: Drop: Stone");
            // Coal ore always drops coal under fortune III; its count is random, so only the icons count.
            assertCard(cards, "recipe jeidrops:drop/minecraft/coal_ore/", "tooltip: Drop: Coal",
                    "item at (47,4) x0.50: 1 minecraft:emerald", "string at (47,14) x0.45: \"III\"");
            // The card shows only East, while the tooltip lists both properties and names North as
            // hidden.
            assertCard(cards, "recipe jeidrops:drop/minecraft/oak_fence/", "string at (28,42) x1.00: \"Oak Fence\"",
                    "string at (28,52) x1.00: \"State: East: Yes\"", "tooltip: State: East: Yes • North: No",
                    "tooltip: Hidden on card: North");
        } finally {
            host.stop();
        }
    }

    /** One card whose first line starts with the name prefix and holds every given line. */
    private static void assertCard(List<List<String>> cards, String name, String... lines) {
        // On failure the message prints every card, so the expected line can be compared with what
        // was drawn.
        assertTrue(cards.stream().anyMatch(card -> card.get(0).startsWith(name) && card.containsAll(List.of(lines))),
                () -> name + " card with " + List.of(lines) + " in\n" + String.join("\n", cards.stream().map(List::toString).toList()));
    }
}
