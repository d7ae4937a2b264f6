package com.jallafen.android.common.fonts;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

/**
 * This class provides an icon module for the light version of the Font Awesome font.
 *
 */
public class FontAwesomeLightModule implements IconFontDescriptor {

    /**
     * The method overrides the method in {@link IconFontDescriptor}.
     * @return icons font icons for this descriptor
     */
    @Override
    public Icon[] characters() {
        return FontAwesomeLightIcons.values();
    }

    /**
     * The method overrides the method in {@link IconFontDescriptor}.
     * @return ttf file name for this descriptor
     */
    @Override
    public String ttfFileName() {
        // Iconify loads the glyphs for FontAwesomeLightIcons from the asset with this exact file
        // name.
        return "fa-light-300.ttf";
    }
}
