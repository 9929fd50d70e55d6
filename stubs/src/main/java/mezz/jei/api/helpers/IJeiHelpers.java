// Stand-in (stubs/) for Minecraft 1.21.1 and JEI 19, which no registry here serves: only what the mod and the example host call.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
