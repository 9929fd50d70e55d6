// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * en_us text from every assets/<namespace>/lang/en_us.json on the classpath. A key is looked up in
 * the files of the namespaces its dotted parts name ("block.minecraft.stone" reads minecraft's),
 * loaded on first use; an unknown key reads as itself.
 */
public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new ConcurrentHashMap<>();
    private final Set<String> loadedNamespaces = ConcurrentHashMap.newKeySet();

    private Language() {
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    public String getOrDefault(String key) {
        for (String part : key.split("\\.")) {
            if (part.matches("[a-z0-9_.-]+") && loadedNamespaces.add(part)) {
                load(part);
            }
        }
        return entries.getOrDefault(key, key);
    }

    private void load(String namespace) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (URL url : Collections.list((loader != null ? loader : Language.class.getClassLoader()).getResources("assets/" + namespace + "/lang/en_us.json"))) {
                try (InputStream in = url.openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    json.entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to read language file of " + namespace, e);
        }
    }
}
