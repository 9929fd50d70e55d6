/*
 * Renders block-drop recipes as cards in a JEI recipe category: one input slot for the source
 * block item, one output slot for the drop, and drawn text between them. `draw` composes a header
 * from the scenario string (a tool icon, an enchantment icon and a short title), a stats line, the
 * source name and a compact block-state line. `getTooltipStrings` gives the full detail over the
 * text area, wrapped to a fixed width. Block states are parsed from the bracketed `key=value` list
 * of the raw state string. The card view filters out low-signal keys, and the tooltip reports
 * which keys were hidden. Every helper is static and stateless; the only instance state is the
 * title and icon fixed at construction.
 */
package dev.garrerix.jeidrops.client.jei;

import dev.garrerix.jeidrops.common.data.BlockDropRecipe;
import dev.garrerix.jeidrops.common.data.DropRecipeCompactor;
import dev.garrerix.jeidrops.common.util.ResourceLocations;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

public final class BlockDropCategory implements IRecipeCategory<BlockDropRecipe> {
    /**
     * Identity of this category. `getRecipeType` returns it, so recipes registered under this type
     * are the ones laid out and drawn here.
     */
    public static final RecipeType<BlockDropRecipe> TYPE = RecipeType.create("jeidrops", "block_drops", BlockDropRecipe.class);

    /**
     * Card size in GUI pixels. Every coordinate below is relative to the card's top-left corner.
     */
    private static final int WIDTH = 176;
    private static final int HEIGHT = 74;
    private static final int INPUT_X = 6;
    private static final int OUTPUT_X = 152;
    private static final int SLOT_Y = 28;
    private static final int TOOL_ICON_X = 28;
    private static final int TOOL_ICON_Y = 5;
    private static final int ENCHANT_ICON_X = 47;
    private static final int ENCHANT_ICON_Y = 4;
    private static final int HEADER_TEXT_X = 66;
    private static final int TEXT_X = 28;
    /**
     * Evaluates to 148, giving a 120-pixel text column that ends just before the output slot at x
     * 152.
     */
    private static final int TEXT_RIGHT_X = TEXT_X + 120;
    private static final int WIDE_SOURCE_X = 6;
    private static final int WIDE_SOURCE_Y = 54;
    /**
     * The wide source line runs from x 6 to 170, 164 pixels, so it can pass under both slots.
     */
    private static final int WIDE_SOURCE_RIGHT_X = 170;
    private static final int STATS_Y = 20;
    /**
     * Used only to hit-test the wide source line in `isTextArea`.
     */
    private static final int LINE_HEIGHT = 10;
    /**
     * Tooltip lines longer than this many pixels are word-wrapped by `wrapTooltip`.
     */
    private static final int TOOLTIP_MAX_WIDTH = 220;
    private static final int PRIMARY_TEXT_COLOR = 0xFFFFFFFF;
    private static final int SECONDARY_TEXT_COLOR = 0xFFE8E8E8;
    private static final int DETAIL_TEXT_COLOR = 0xFFD8D8D8;

    private final Component title;
    private final IDrawable icon;

    public BlockDropCategory(IGuiHelper guiHelper) {
        this.title = Component.translatable("jeidrops.jei.block_drops");
        // Takes the 16×16 region at the texture's origin as the tab icon.
        this.icon = guiHelper.createDrawable(ResourceLocations.of("jeidrops", "textures/gui/jeidrops_jei_tab.png"), 0, 0, 16, 16);
    }

    @Override
    public RecipeType<BlockDropRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return title;
    }

    @Nullable
    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, BlockDropRecipe recipe, IFocusGroup focuses) {
        builder.addInputSlot(INPUT_X, SLOT_Y)
                .setStandardSlotBackground()
                .addItemStack(recipe.sourceStack());

        builder.addOutputSlot(OUTPUT_X, SLOT_Y)
                .setOutputSlotBackground()
                .addItemStack(recipe.outputStack());
    }

    @Override
    public void draw(BlockDropRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        int textMaxWidth = TEXT_RIGHT_X - TEXT_X;

        String rawScenario = recipe.scenario();
        drawScenarioIcons(guiGraphics, font, rawScenario);
        drawSingleLine(guiGraphics, font, compactScenarioTitle(rawScenario), HEADER_TEXT_X, 6, TEXT_RIGHT_X - HEADER_TEXT_X, PRIMARY_TEXT_COLOR);

        drawSingleLine(guiGraphics, font, recipe.shortStatsText(), TEXT_X, STATS_Y, textMaxWidth, SECONDARY_TEXT_COLOR);

        String source = recipe.sourceStack().getHoverName().getString();
        String state = prettyDisplayState(recipe.blockState());

        // A source name wider than the 120-pixel column moves to the wide line at y 54. That is
        // why the state line at y 52 is skipped in that case: the two would overlap.
        boolean useWideSourceLine = font.width(source) > textMaxWidth;
        if (useWideSourceLine) {
            drawSingleLine(guiGraphics, font, source, WIDE_SOURCE_X, WIDE_SOURCE_Y, WIDE_SOURCE_RIGHT_X - WIDE_SOURCE_X, PRIMARY_TEXT_COLOR);
        } else {
            drawSingleLine(guiGraphics, font, source, TEXT_X, 42, textMaxWidth, PRIMARY_TEXT_COLOR);
        }

        // "Default" is what `prettyDisplayState` returns for an empty, collapsed or fully filtered
        // state, so nothing is worth showing.
        if (!useWideSourceLine && !state.equals("Default")) {
            drawSingleLine(guiGraphics, font, "State: " + state, TEXT_X, 52, textMaxWidth, DETAIL_TEXT_COLOR);
        }
    }

    @Override
    public List<Component> getTooltipStrings(BlockDropRecipe recipe, IRecipeSlotsView recipeSlotsView, double mouseX, double mouseY) {
        // The tooltip appears only over the drawn text. Anywhere else, such as over the slots,
        // this returns an empty list.
        if (!isTextArea(mouseX, mouseY)) {
            return List.of();
        }

        Font font = Minecraft.getInstance().font;
        List<Component> lines = new ArrayList<>();
        addTooltipLine(lines, font, "Scenario: " + prettifyScenario(recipe.scenario()));
        addTooltipLine(lines, font, "Drop: " + recipe.outputStack().getHoverName().getString());
        addTooltipLine(lines, font, "Chance: " + recipe.chanceText() + " • x" + recipe.amountText() + " • avg " + recipe.averageText());
        addTooltipLine(lines, font, "Source: " + recipe.sourceStack().getHoverName().getString());
        addTooltipLine(lines, font, "Block: " + recipe.sourceBlockId());
        // The collapsed-variants sentinel replaces the whole state section, including the
        // hidden-keys and raw-state lines.
        if (isCollapsedAttachmentStateVariants(recipe.blockState())) {
            addTooltipLine(lines, font, "State: Equivalent attachment states collapsed");
        } else {
            addTooltipLine(lines, font, "State: " + prettyFullState(recipe.blockState()));
            String hidden = hiddenStateHints(recipe.blockState());
            if (!hidden.isBlank()) {
                addTooltipLine(lines, font, "Hidden on card: " + hidden);
            }
            // The raw string is added only when prettifying changed it. Any bracketed state
            // changes, so this normally fires for them.
            if (!prettyFullState(recipe.blockState()).equals(recipe.blockState())) {
                addTooltipLine(lines, font, "Raw state: " + recipe.blockState());
            }
        }
        addTooltipLine(lines, font, "Loot: " + recipe.lootTableId());
        return lines;
    }

    @Nullable
    @Override
    public ResourceLocation getRegistryName(BlockDropRecipe recipe) {
        // Builds a path of the block's namespace and path followed by the hex hash codes of the
        // scenario, the output's description id and the raw state. `Integer.toHexString` prints
        // negative hashes as unsigned, so −1 becomes "ffffffff". Recipes that differ in any of
        // these parts get different names unless their hashes collide.
        return ResourceLocations.of(
                "jeidrops",
                "drop/" + recipe.sourceBlockId().getNamespace() + "/" + recipe.sourceBlockId().getPath()
                        + "/" + Integer.toHexString(recipe.scenario().hashCode())
                        + "/" + Integer.toHexString(recipe.outputStack().getDescriptionId().hashCode())
                        + "/" + Integer.toHexString(recipe.blockState().hashCode())
        );
    }

    /**
     * The compact area covers x 26..150 and y 2..70. The wide-source area covers x 4..172 and y
     * 52..64. It lies within the compact area's vertical range, so in effect it only widens the
     * hover zone to the left and right.
     */
    private static boolean isTextArea(double mouseX, double mouseY) {
        boolean compactText = mouseX >= TEXT_X - 2 && mouseX <= TEXT_RIGHT_X + 2
                && mouseY >= 2 && mouseY <= 70;
        boolean wideSourceText = mouseX >= WIDE_SOURCE_X - 2 && mouseX <= WIDE_SOURCE_RIGHT_X + 2
                && mouseY >= WIDE_SOURCE_Y - 2 && mouseY <= WIDE_SOURCE_Y + LINE_HEIGHT;
        return compactText || wideSourceText;
    }

    /**
     * Silk is checked first, so a scenario naming both silk and fortune shows only the book. Under
     * fortune, the level numeral from `fortuneLevel` is drawn 10 pixels below the emerald at 0.45
     * scale.
     */
    private static void drawScenarioIcons(GuiGraphics guiGraphics, Font font, String rawScenario) {
        ItemStack tool = scenarioToolIcon(rawScenario);
        if (!tool.isEmpty()) {
            drawItemIcon(guiGraphics, tool, TOOL_ICON_X, TOOL_ICON_Y, 0.90F);
        }

        String lower = rawScenario == null ? "" : rawScenario.toLowerCase(Locale.ROOT);
        if (lower.contains("silk")) {
            drawItemIcon(guiGraphics, new ItemStack(Items.ENCHANTED_BOOK), ENCHANT_ICON_X, ENCHANT_ICON_Y, 0.50F);
        } else if (lower.contains("fortune")) {
            drawItemIcon(guiGraphics, new ItemStack(Items.EMERALD), ENCHANT_ICON_X, ENCHANT_ICON_Y, 0.50F);
            String level = fortuneLevel(rawScenario);
            if (!level.isBlank()) {
                drawScaledString(guiGraphics, font, level, ENCHANT_ICON_X, ENCHANT_ICON_Y + 10, 0.45F, 0xFF2F5F2F);
            }
        }
    }

    private static void drawItemIcon(GuiGraphics guiGraphics, ItemStack stack, int x, int y, float scale) {
        if (stack.isEmpty()) {
            return;
        }
        // Push/pop confines the translate and scale to this one item, so later drawing is not
        // shrunk or shifted.
        guiGraphics.pose().pushPose();
        // The z offset of 200 lifts the icon above the card background; `drawScaledString` uses
        // 210 so its label lands on top of the icon.
        guiGraphics.pose().translate(x, y, 200.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.renderItem(stack, 0, 0);
        guiGraphics.pose().popPose();
    }

    private static void drawScaledString(GuiGraphics guiGraphics, Font font, String text, int x, int y, float scale, int color) {
        if (text == null || text.isBlank()) {
            return;
        }
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 210.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(font, text, 0, 0, color, true);
        guiGraphics.pose().popPose();
    }

    private static ItemStack scenarioToolIcon(String rawScenario) {
        String lower = rawScenario == null ? "" : rawScenario.toLowerCase(Locale.ROOT);
        // Order matters because `contains` is substring matching: "pickaxe" contains "axe", so it
        // must be tested before "axe", or "diamond_pickaxe" would get an axe icon.
        if (lower.contains("pickaxe")) return new ItemStack(Items.NETHERITE_PICKAXE);
        if (lower.contains("shears")) return new ItemStack(Items.SHEARS);
        if (lower.contains("shovel")) return new ItemStack(Items.NETHERITE_SHOVEL);
        if (lower.contains("hoe")) return new ItemStack(Items.NETHERITE_HOE);
        if (lower.contains("axe")) return new ItemStack(Items.NETHERITE_AXE);
        return ItemStack.EMPTY;
    }

    private static String compactScenarioTitle(String raw) {
        String lower = raw == null ? "" : raw.toLowerCase(Locale.ROOT);
        // Uses the same test order as `scenarioToolIcon`, so the header word always agrees with
        // the icon. Scenarios naming no tool fall back to the full prettified text.
        if (lower.contains("pickaxe")) return "Pickaxe";
        if (lower.contains("shears")) return "Shears";
        if (lower.contains("shovel")) return "Shovel";
        if (lower.contains("hoe")) return "Hoe";
        if (lower.contains("axe")) return "Axe";
        return prettifyScenario(raw);
    }

    private static String compactScenarioToolName(String lower) {
        if (lower.contains("pickaxe")) return "Pickaxe";
        if (lower.contains("shovel")) return "Shovel";
        if (lower.contains("shears")) return "Shears";
        if (lower.contains("hoe")) return "Hoe";
        if (lower.contains("axe")) return "Axe";
        return "Tool";
    }

    /**
     * Matches the numeral as a whole word, so "iv" is not read as "i"; underscores in id-like
     * scenarios count as spaces.
     */
    private static String fortuneLevel(String raw) {
        // Padding both ends with spaces lets a numeral at the very start or end still match as a
        // whole word. For example, "fortune_iii" becomes " fortune iii ", which matches " iii "
        // and yields "III". A null scenario, or numerals beyond III, yield "" and no label is
        // drawn.
        String lower = raw == null ? "" : " " + raw.toLowerCase(Locale.ROOT).replace('_', ' ') + " ";
        if (lower.contains(" iii ")) return "III";
        if (lower.contains(" ii ")) return "II";
        if (lower.contains(" i ")) return "I";
        return "";
    }

    private static void drawSingleLine(GuiGraphics guiGraphics, Font font, String text, int x, int y, int maxWidth, int color) {
        guiGraphics.drawString(font, ellipsize(font, text, maxWidth), x, y, color, true);
    }

    /**
     * Returns the text unchanged when it fits. Otherwise it keeps the longest prefix that still
     * fits together with "...". If even "..." alone exceeds `maxWidth`, the loop stops at the
     * first character and the result is just "...".
     */
    private static String ellipsize(Font font, String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        if (font.width(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = font.width(ellipsis);
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Measures the whole candidate string each time rather than summing per-character
            // widths, so kerning and formatting-free width stay exact at the cost of re-measuring.
            if (font.width(builder.toString() + c) + ellipsisWidth > maxWidth) {
                break;
            }
            builder.append(c);
        }

        return builder + ellipsis;
    }

    private static void addTooltipLine(List<Component> lines, Font font, String text) {
        if (text == null || text.isBlank()) {
            return;
        }
        // A single logical line can become several tooltip rows, each a separate literal
        // component.
        for (String wrapped : wrapTooltip(font, text, TOOLTIP_MAX_WIDTH)) {
            lines.add(Component.literal(wrapped));
        }
    }

    /**
     * Greedy wrap: words are appended to the current row with single spaces while it fits, then
     * the row is flushed. A word that alone exceeds `maxWidth` gets its own ellipsized row instead
     * of overflowing. For example, "Block: minecraft:some_extremely_long_id" becomes "Block:" and
     * then the id, cut with "...".
     */
    private static List<String> wrapTooltip(Font font, String text, int maxWidth) {
        List<String> out = new ArrayList<>();
        String[] words = text.trim().split("\\s+");
        StringBuilder current = new StringBuilder();

        for (String word : words) {
            String candidate = current.isEmpty() ? word : current + " " + word;
            if (font.width(candidate) <= maxWidth) {
                current.setLength(0);
                current.append(candidate);
            } else {
                if (!current.isEmpty()) {
                    out.add(current.toString());
                    current.setLength(0);
                }
                if (font.width(word) > maxWidth) {
                    out.add(ellipsize(font, word, maxWidth));
                } else {
                    current.append(word);
                }
            }
        }

        if (!current.isEmpty()) {
            out.add(current.toString());
        }

        return out;
    }

    /**
     * Underscores become spaces and each word is title-cased; Roman numerals I–V are upper-cased
     * and a lone "/" is kept. For example, "silk_touch" becomes "Silk Touch" and "fortune_iii"
     * becomes "Fortune III". Blank or null input gives "Default".
     */
    private static String prettifyScenario(String raw) {
        if (raw == null || raw.isBlank()) {
            return "Default";
        }

        String normalized = raw.replace('_', ' ').trim();
        String[] words = normalized.split("\\s+");
        StringBuilder out = new StringBuilder();

        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (word.equals("/")) {
                out.append("/");
            } else if (isRomanNumeral(word)) {
                out.append(word.toUpperCase(Locale.ROOT));
            } else if (!word.isEmpty()) {
                out.append(Character.toUpperCase(word.charAt(0)));
                if (word.length() > 1) {
                    out.append(word.substring(1).toLowerCase(Locale.ROOT));
                }
            }

            if (i + 1 < words.length) {
                out.append(' ');
            }
        }

        return out.toString();
    }

    private static boolean isRomanNumeral(String word) {
        String upper = word.toUpperCase(Locale.ROOT);
        return upper.equals("I") || upper.equals("II") || upper.equals("III")
                || upper.equals("IV") || upper.equals("V");
    }

    private static boolean isCollapsedAttachmentStateVariants(String raw) {
        // Compares against the compactor's sentinel with the constant as receiver, so a null raw
        // state simply yields false.
        return DropRecipeCompactor.COLLAPSED_ATTACHMENT_STATE_VARIANTS.equals(raw);
    }

    private static String prettyDisplayState(String raw) {
        if (isCollapsedAttachmentStateVariants(raw)) {
            return "Default";
        }

        // With `compact` set to true, keys judged low-signal are already removed from this list.
        List<String> visible = prettyStateParts(raw, true);
        if (visible.isEmpty()) {
            return "Default";
        }

        String joined = String.join(" • ", visible);
        String lower = joined.toLowerCase(Locale.ROOT);
        // This is a second filter on the joined text. If any surviving part still mentions one of
        // these words, for instance a "block_type" key rendered as "Block Type: …", the whole card
        // line falls back to "Default" rather than dropping just that part.
        if (lower.contains("distance")
                || lower.contains("facing")
                || lower.contains("type:")
                || lower.contains("age:")
                || lower.contains("treasure")
                || lower.contains("mossy")
                || lower.contains("color:")
                || lower.contains("colour:")) {
            return "Default";
        }
        return joined;
    }

    /**
     * Unlike the card view, nothing is filtered here. Every parsed entry appears, joined with
     * bullets.
     */
    private static String prettyFullState(String raw) {
        if (isCollapsedAttachmentStateVariants(raw)) {
            return "Multiple equivalent attachment states collapsed";
        }

        List<String> parts = prettyStateParts(raw, false);
        if (parts.isEmpty()) {
            return "Default";
        }
        return String.join(" • ", parts);
    }

    private static String hiddenStateHints(String raw) {
        List<String> hidden = hiddenStateKeys(raw);
        if (hidden.isEmpty()) {
            return "";
        }
        return String.join(", ", hidden);
    }

    /**
     * Parses the state the same way as `prettyStateParts` but keeps only the keys
     * `isLowSignalState` rejects. For example, "[distance=3,persistent=false]" yields "Distance
     * from Log" and "Persistent". Entries without "=" are tested with an empty value, so one of
     * them can be listed here even though the card always shows such entries.
     */
    private static List<String> hiddenStateKeys(String raw) {
        List<String> hidden = new ArrayList<>();
        if (isCollapsedAttachmentStateVariants(raw)) {
            return hidden;
        }
        if (raw == null || raw.isBlank()) {
            return hidden;
        }

        // Uses the first "[" and the last "]". A missing bracket, or a "]" that comes before "[",
        // leaves nothing to parse.
        int start = raw.indexOf('[');
        int end = raw.lastIndexOf(']');
        if (start < 0 || end <= start) {
            return hidden;
        }

        String inner = raw.substring(start + 1, end).trim();
        if (inner.isEmpty()) {
            return hidden;
        }

        for (String token : inner.split(",")) {
            String piece = token.trim();
            if (piece.isEmpty()) {
                continue;
            }
            int equals = piece.indexOf('=');
            String key = equals < 0 ? piece : piece.substring(0, equals).trim();
            String value = equals < 0 ? "" : piece.substring(equals + 1).trim();
            if (isLowSignalState(key, value)) {
                hidden.add(prettyStateKey(key));
            }
        }
        return hidden;
    }

    /**
     * For "minecraft:oak_leaves[distance=7,persistent=true,waterlogged=false]", the full mode
     * gives "Distance from Log: 7", "Persistent: Yes" and "Waterlogged: No". The compact mode
     * gives an empty list, because all three keys are low-signal.
     */
    private static List<String> prettyStateParts(String raw, boolean compact) {
        List<String> parts = new ArrayList<>();

        if (raw == null || raw.isBlank()) {
            return parts;
        }

        int start = raw.indexOf('[');
        int end = raw.lastIndexOf(']');

        if (start < 0 || end <= start) {
            return parts;
        }

        String inner = raw.substring(start + 1, end).trim();

        if (inner.isEmpty()) {
            return parts;
        }

        for (String token : inner.split(",")) {
            String piece = token.trim();
            if (piece.isEmpty()) {
                continue;
            }

            int equals = piece.indexOf('=');

            // A bare token with no "=" is shown as title-cased text and is never filtered, even in
            // compact mode.
            if (equals < 0) {
                parts.add(titleCaseWords(piece.replace('_', ' ')));
            } else {
                String key = piece.substring(0, equals).trim();
                String value = piece.substring(equals + 1).trim();

                if (compact && isLowSignalState(key, value)) {
                    continue;
                }

                parts.add(prettyStateKey(key) + ": " + prettyStateValue(value));
            }
        }

        return parts;
    }

    /**
     * Listed keys are always low-signal. The six direction keys count as low-signal only when
     * false, so a connection such as "north=true" still shows as "North: Yes". Any other key is
     * low-signal if it contains one of the substrings in the default branch, for example
     * "wall_facing".
     */
    private static boolean isLowSignalState(String key, String value) {
        String lower = key == null ? "" : key.toLowerCase(Locale.ROOT);
        String lowerValue = value == null ? "" : value.toLowerCase(Locale.ROOT);

        return switch (lower) {
            case "distance",
                    "persistent",
                    "waterlogged",
                    "powered",
                    "lit",
                    "open",
                    "snowy",
                    "occupied",
                    "triggered",
                    "unstable",
                    "inverted",
                    "hanging",
                    "attached",
                    "disarmed",
                    "short",
                    "locked",
                    "enabled",
                    "conditional",
                    "extended",
                    "drag",
                    "signal_fire",
                    "in_wall",
                    "berries",
                    "bottom",
                    "eye",
                    "facing",
                    "horizontal_facing",
                    "type",
                    "age",
                    "stage",
                    "growth",
                    "level",
                    "treasure",
                    "mossy",
                    "color",
                    "colour",
                    "dye_color",
                    "variant",
                    "shape",
                    "half",
                    "axis",
                    "part",
                    "mode",
                    "rotation",
                    "moisture",
                    "snow_layers",
                    "layers",
                    "delay",
                    "charges",
                    "has_book",
                    "has_bottle_0",
                    "has_bottle_1",
                    "has_bottle_2" -> true;

            case "north",
                    "south",
                    "east",
                    "west",
                    "up",
                    "down" -> lowerValue.equals("false");

            default -> lower.contains("distance")
                    || lower.contains("facing")
                    || lower.contains("color")
                    || lower.contains("colour")
                    || lower.contains("treasure")
                    || lower.contains("mossy");
        };
    }

    /**
     * Unlisted keys are title-cased with underscores as spaces, so "has_book" becomes "Has Book".
     */
    private static String prettyStateKey(String key) {
        String lower = key == null ? "" : key.toLowerCase(Locale.ROOT);

        return switch (lower) {
            case "distance" -> "Distance from Log";
            case "persistent" -> "Persistent";
            case "waterlogged" -> "Waterlogged";
            case "lit" -> "Lit";
            case "powered" -> "Powered";
            case "open" -> "Open";
            case "facing", "horizontal_facing" -> "Facing";
            case "type" -> "Type";
            case "age" -> "Age";
            case "stage" -> "Stage";
            case "growth" -> "Growth";
            case "level" -> "Level";
            case "treasure" -> "Treasure";
            case "mossy" -> "Mossy";
            case "color", "colour", "dye_color" -> "Color";
            case "variant" -> "Variant";
            case "shape" -> "Shape";
            case "half" -> "Half";
            case "axis" -> "Axis";
            case "part" -> "Part";
            case "mode" -> "Mode";
            case "rotation" -> "Rotation";
            default -> titleCaseWords(key == null ? "" : key.replace('_', ' '));
        };
    }

    /**
     * Booleans read as Yes/No. Other values are title-cased with underscores as spaces, so "lower"
     * becomes "Lower" and "7" stays "7".
     */
    private static String prettyStateValue(String value) {
        String lower = value == null ? "" : value.toLowerCase(Locale.ROOT);

        if (lower.equals("true")) {
            return "Yes";
        }
        if (lower.equals("false")) {
            return "No";
        }

        return titleCaseWords(value == null ? "" : value.replace('_', ' '));
    }

    /**
     * Words of only digits are kept as-is and I–V are upper-cased; other words get an upper-case
     * first letter and lower-case rest. For example, "stage 2 ii" becomes "Stage 2 II".
     */
    private static String titleCaseWords(String text) {
        if (text == null || text.isBlank()) {
            return "";
        }

        String[] words = text.trim().split("\\s+");
        StringBuilder out = new StringBuilder();

        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (word.isEmpty()) {
                continue;
            }

            if (isRomanNumeral(word)) {
                out.append(word.toUpperCase(Locale.ROOT));
            } else if (word.chars().allMatch(Character::isDigit)) {
                out.append(word);
            } else {
                out.append(Character.toUpperCase(word.charAt(0)));
                if (word.length() > 1) {
                    out.append(word.substring(1).toLowerCase(Locale.ROOT));
                }
            }

            if (i + 1 < words.length) {
                out.append(' ');
            }
        }

        return out.toString();
    }
}
