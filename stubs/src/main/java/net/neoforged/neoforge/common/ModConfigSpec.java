// Stand-in (stubs/) for NeoForge 21.1 / FML, which no registry here serves: only what the mod and the example host call.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.slf4j.Logger;

/**
 * A config's keys with their defaults, comments and ranges. Values come from the TOML file it is
 * loaded from; absent keys, wrong types and out-of-range values keep the default.
 */
public final class ModConfigSpec {
    /**
     * Builder gathers each key's path, comment and default, and load writes a TOML file of
     * defaults when none exists, then parses it and gives each value its entry or its default.
     * Unlike NeoForge, which corrects bad or missing entries and saves the file back, this stub
     * only logs a warning and leaves the file unchanged.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public void load(Path file) {
        try {
            if (!Files.exists(file)) {
                CommentedConfig defaults = TomlFormat.newConfig();
                for (ConfigValue<?> value : values) {
                    defaults.set(value.path, value.defaultValue);
                    defaults.setComment(value.path, value.comment);
                }
                Files.createDirectories(file.getParent());
                try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    new TomlWriter().write(defaults, writer);
                }
            }
            CommentedConfig config;
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                config = new TomlParser().parse(reader);
            }
            for (ConfigValue<?> value : values) {
                value.set(config.get(value.path), file);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to load config " + file, e);
        }
    }

    public static final class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(key(name), comment, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(key(name), comment + "\nRange: " + min + " ~ " + max, defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private List<String> key(String name) {
            List<String> key = new ArrayList<>(path);
            key.add(name);
            return List.copyOf(key);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private final Predicate<Object> valid;
        private volatile T value;

        ConfigValue(List<String> path, String comment, T defaultValue, Predicate<Object> valid) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.valid = valid;
        }

        @SuppressWarnings("unchecked")
        void set(Object raw, Path file) {
            if (raw != null && !valid.test(raw)) {
                LOGGER.warn("Incorrect key {} was corrected from {} to its default, {}. Config: {}", String.join(".", path), raw, defaultValue, file);
            }
            value = raw != null && valid.test(raw) ? (T) (raw instanceof Number n && defaultValue instanceof Integer ? (Object) n.intValue() : raw) : defaultValue;
        }

        /**
         * Before any load this returns the default, whereas NeoForge throws when a value is read
         * before its config has loaded.
         */
        public T get() {
            T current = value;
            return current == null ? defaultValue : current;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, raw -> raw instanceof Boolean);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, raw -> raw instanceof Number n && n.longValue() >= min && n.longValue() <= max && n.doubleValue() == n.longValue());
        }
    }
}
