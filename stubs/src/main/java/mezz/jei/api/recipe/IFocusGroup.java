// Stand-in (stubs/) for Minecraft 1.21.1 and JEI 19, which no registry here serves: only what the mod and the example host call.
package mezz.jei.api.recipe;

/** What the player is looking up; nothing here reads it, so it has no members. */
public interface IFocusGroup {
    IFocusGroup EMPTY = new IFocusGroup() {
    };
}
