// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * The data-driven registries a world carries. Only enchantments are data-driven here, holding the
 * two that the game ships and the scan uses.
 */
public final class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Map<ResourceKey<?>, Holder.Reference<?>>> registries = new HashMap<>();

    public RegistryAccess() {
        add(Registries.ENCHANTMENT, Enchantments.SILK_TOUCH, new Enchantment());
        add(Registries.ENCHANTMENT, Enchantments.FORTUNE, new Enchantment());
    }

    private <T> void add(ResourceKey<? extends Registry<T>> registry, ResourceKey<T> key, T value) {
        registries.computeIfAbsent(registry, ignored -> new HashMap<>()).put(key, new Holder.Reference<>(key, value));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        Map<ResourceKey<?>, Holder.Reference<?>> entries = registries.get(registryKey);
        if (entries == null) {
            return Optional.empty();
        }
        return Optional.of(key -> Optional.ofNullable((Holder.Reference<T>) entries.get(key)));
    }
}
