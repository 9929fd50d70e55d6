// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads the SNBT that Tag.toString writes: compounds, quoted or bare strings and ints. */
public final class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        parser.skipSpace();
        CompoundTag tag = parser.readCompound();
        parser.skipSpace();
        if (parser.pos != text.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipSpace();
        while (peek() != '}') {
            String key = readString();
            skipSpace();
            expect(':');
            skipSpace();
            tag.put(key, readValue());
            skipSpace();
            if (peek() == ',') {
                pos++;
                skipSpace();
            } else if (peek() != '}') {
                throw error("Expected ',' or '}'");
            }
        }
        pos++;
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        char c = peek();
        if (c == '{') {
            return readCompound();
        }
        if (c == '"' || c == '\'') {
            return StringTag.valueOf(readString());
        }
        // Lists fail, and suffixed or decimal numbers, true and false read as strings here, where
        // the game makes list, numeric and byte tags.
        String bare = readString();
        if (bare.matches("[-+]?[0-9]+")) {
            try {
                return IntTag.valueOf(Integer.parseInt(bare));
            } catch (NumberFormatException e) {
                // The game reads an out-of-range number as a string instead of failing.
                throw error("Int out of range: " + bare);
            }
        }
        return StringTag.valueOf(bare);
    }

    private String readString() throws CommandSyntaxException {
        char quote = peek();
        StringBuilder out = new StringBuilder();
        if (quote == '"' || quote == '\'') {
            pos++;
            while (true) {
                char c = next();
                if (c == quote) {
                    return out.toString();
                }
                // Any escaped character is kept; the game refuses escapes other than a backslash
                // or the opening quote.
                out.append(c == '\\' ? next() : c);
            }
        }
        while (pos < text.length() && String.valueOf(text.charAt(pos)).matches("[A-Za-z0-9._+-]")) {
            out.append(text.charAt(pos++));
        }
        if (out.length() == 0) {
            throw error("Expected value");
        }
        return out.toString();
    }

    private void expect(char c) throws CommandSyntaxException {
        if (next() != c) {
            throw error("Expected '" + c + "'");
        }
    }

    private char peek() throws CommandSyntaxException {
        if (pos >= text.length()) {
            throw error("Unexpected end of input");
        }
        return text.charAt(pos);
    }

    private char next() throws CommandSyntaxException {
        char c = peek();
        pos++;
        return c;
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos + ": " + text);
    }
}
