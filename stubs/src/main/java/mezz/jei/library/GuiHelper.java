// Stand-in (stubs/) for Minecraft 1.21.1 and JEI 19, which no registry here serves: only what the mod and the example host call.
package mezz.jei.library;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import net.minecraft.resources.ResourceLocation;

/** Both helpers in one, since the GUI helper is the only one callers ask for. */
public final class GuiHelper implements IGuiHelper, IJeiHelpers {
    public GuiHelper() {
    }

    @Override
    public IDrawable createDrawable(ResourceLocation location, int u, int v, int width, int height) {
        return new DrawableRegion(location, u, v, width, height);
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }
}
