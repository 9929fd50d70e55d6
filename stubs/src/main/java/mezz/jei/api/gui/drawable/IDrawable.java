// Stand-in (stubs/) for Minecraft 1.21.1 and JEI 19, which no registry here serves: only what the mod and the example host call.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

public interface IDrawable {
    int getWidth();

    int getHeight();

    void draw(GuiGraphics guiGraphics, int xOffset, int yOffset);
}
