// Stand-in (stubs/) for NeoForge 21.1 / FML, which no registry here serves: only what the mod and the example host call.
package net.neoforged.fml;

import java.nio.file.Path;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModContainer {
    private final ModInfo modInfo;
    private final Path configDir;

    ModContainer(ModInfo modInfo, Path configDir) {
        this.modInfo = modInfo;
        this.configDir = configDir;
    }

    public ModInfo getModInfo() {
        return modInfo;
    }

    /** Loads the spec from <game dir>/config/<fileName>, writing the defaults when it is absent. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        spec.load(configDir.resolve(fileName));
    }

    public record ModInfo(String modId, String version) {
        public String getVersion() {
            return version;
        }
    }
}
