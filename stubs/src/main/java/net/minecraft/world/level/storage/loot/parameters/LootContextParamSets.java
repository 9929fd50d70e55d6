// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    public static final LootContextParamSet BLOCK = new LootContextParamSet(Set.of(
            LootContextParams.BLOCK_STATE, LootContextParams.ORIGIN, LootContextParams.TOOL));

    private LootContextParamSets() {
    }
}
