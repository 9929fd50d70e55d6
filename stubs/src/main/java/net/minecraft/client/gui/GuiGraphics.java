// Stand-in (stubs/) for Minecraft 1.21.1 and JEI 19, which no registry here serves: only what the mod and the example host call.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.item.ItemStack;

/** Records what is drawn, with positions already transformed, so the host can show it. */
public final class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    /**
     * One drawing. kind is "string" (text and color set, stack null) or "item" (stack set, text null,
     * color 0); x and y are on screen and scale is the x scale in effect.
     */
    public record Drawn(String kind, String text, ItemStack stack, int x, int y, float scale, int color) {
    }

    public GuiGraphics() {
    }

    public PoseStack pose() {
        return pose;
    }

    public void renderItem(ItemStack stack, int x, int y) {
        Objects.requireNonNull(stack, "stack");
        float[] at = pose.transform(x, y);
        // A copy, so later changes to the stack do not rewrite what was drawn.
        drawn.add(new Drawn("item", null, stack.copy(), Math.round(at[0]), Math.round(at[1]), pose.scaleX(), 0));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        float[] at = pose.transform(x, y);
        drawn.add(new Drawn("string", text, null, Math.round(at[0]), Math.round(at[1]), pose.scaleX(), color));
        return x + font.width(text);
    }

    public List<Drawn> drawn() {
        return List.copyOf(drawn);
    }
}
