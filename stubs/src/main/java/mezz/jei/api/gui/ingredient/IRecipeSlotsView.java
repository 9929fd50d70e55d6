// Stand-in (stubs/) for Minecraft 1.21.1 and JEI 19, which no registry here serves: only what the mod and the example host call.
package mezz.jei.api.gui.ingredient;

/** The slots of a laid-out recipe; nothing here reads them, so it has no members. */
public interface IRecipeSlotsView {
}
