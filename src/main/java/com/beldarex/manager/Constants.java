package com.beldarex.manager;

/**
 * Fixed values of the material screens.
 */
public class Constants {
    /**
     * The bundled local fonts, in the order of their preview drawables (font_zkklt, font_syst,
     * font_zkqkhyt).
     */
    public static final String[] localFontName = {"zkklt", "syst", "zkqkhyt"};
}
