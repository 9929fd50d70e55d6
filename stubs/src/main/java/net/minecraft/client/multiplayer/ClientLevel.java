// Stand-in (stubs/) for Minecraft 1.21.1 and JEI 19, which no registry here serves: only what the mod and the example host call.
package net.minecraft.client.multiplayer;

import java.util.Objects;

import net.minecraft.core.RegistryAccess;

/** The world as the client sees it; only its registries are needed. */
public final class ClientLevel {
    private final RegistryAccess registryAccess;

    public ClientLevel(RegistryAccess registryAccess) {
        this.registryAccess = Objects.requireNonNull(registryAccess, "registryAccess");
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
