// Stand-in (stubs/) for Minecraft 1.21.1 and JEI 19, which no registry here serves: only what the mod and the example host call.
package net.minecraft.client.gui;

/** A monospaced font, so that widths are predictable without glyph data. */
public final class Font {
    public static final int GLYPH_WIDTH = 6;

    public Font() {
    }

    public int width(String text) {
        return text == null ? 0 : GLYPH_WIDTH * text.length();
    }
}
