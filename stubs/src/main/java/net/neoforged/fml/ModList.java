// Stand-in (stubs/) for NeoForge 21.1 / FML, which no registry here serves: only what the mod and the example host call.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** The mods found on the classpath through their META-INF/neoforge.mods.toml. */
public final class ModList {
    private static volatile ModList instance;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList(Path gameDir) {
        try {
            for (URL url : Collections.list(ModList.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    List<Config> entries = new TomlParser().parse(reader).get("mods");
                    for (Config entry : entries == null ? List.<Config>of() : entries) {
                        String modId = entry.get("modId");
                        mods.put(modId, new ModContainer(new ModContainer.ModInfo(modId, String.valueOf(entry.<Object>get("version"))), gameDir.resolve("config")));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to read mod list", e);
        }
    }

    /** The loader's mod list for a game directory; the host calls this once at start. */
    public static synchronized ModList load(Path gameDir) {
        instance = new ModList(gameDir);
        return instance;
    }

    public static ModList get() {
        ModList list = instance;
        if (list == null) {
            throw new IllegalStateException("Mod list is not loaded yet");
        }
        return list;
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
