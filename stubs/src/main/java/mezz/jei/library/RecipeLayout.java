// Stand-in (stubs/) for Minecraft 1.21.1 and JEI 19, which no registry here serves: only what the mod and the example host call.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import net.minecraft.world.item.ItemStack;

/** Records the slots a category lays out, so the host can show them. */
public final class RecipeLayout implements IRecipeLayoutBuilder {
    private final List<MutableSlot> slots = new ArrayList<>();

    /** role is "input" or "output"; background is "" until set, then "standard" or "output". */
    public record Slot(String role, int x, int y, String background, List<ItemStack> stacks) {
        public Slot {
            stacks = List.copyOf(stacks);
        }
    }

    public RecipeLayout() {
    }

    @Override
    public IRecipeSlotBuilder addInputSlot(int x, int y) {
        return add("input", x, y);
    }

    @Override
    public IRecipeSlotBuilder addOutputSlot(int x, int y) {
        return add("output", x, y);
    }

    public List<Slot> slots() {
        List<Slot> built = new ArrayList<>(slots.size());
        for (MutableSlot slot : slots) {
            built.add(new Slot(slot.role, slot.x, slot.y, slot.background, slot.stacks));
        }
        return List.copyOf(built);
    }

    private IRecipeSlotBuilder add(String role, int x, int y) {
        MutableSlot slot = new MutableSlot(role, x, y);
        slots.add(slot);
        return slot;
    }

    /** Mutable because the builder fills a slot after it is added; slots() snapshots it. */
    private static final class MutableSlot implements IRecipeSlotBuilder {
        private final String role;
        private final int x;
        private final int y;
        private String background = "";
        private final List<ItemStack> stacks = new ArrayList<>();

        private MutableSlot(String role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            background = "standard";
            return this;
        }

        @Override
        public IRecipeSlotBuilder setOutputSlotBackground() {
            background = "output";
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            // A copy, so later changes to the caller's stack do not rewrite the layout.
            stacks.add(Objects.requireNonNull(stack, "stack").copy());
            return this;
        }
    }
}
