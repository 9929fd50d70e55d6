// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

/** Chat text: literal, or a translation key resolved against the en_us language files. */
public interface Component {
    String getString();

    static Component literal(String text) {
        return new Literal(text);
    }

    static Component translatable(String key) {
        return new Translatable(key);
    }

    record Literal(String text) implements Component {
        @Override
        public String getString() {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    record Translatable(String key) implements Component {
        @Override
        public String getString() {
            return Language.getInstance().getOrDefault(key);
        }

        @Override
        public String toString() {
            return getString();
        }
    }
}
