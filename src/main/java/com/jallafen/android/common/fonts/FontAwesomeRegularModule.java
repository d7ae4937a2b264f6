package com.jallafen.android.common.fonts;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

/**
 * This class provides an icon module for the regular version of the Font Awesome font.
 *
 */
public class FontAwesomeRegularModule implements IconFontDescriptor {

    /**
     * The method overrides the method in {@link IconFontDescriptor}.
     * @return icons font icons for this descriptor
     */
    @Override
    public Icon[] characters() {
        return FontAwesomeRegularIcons.values();
    }

    /**
     * The method overrides the method in {@link IconFontDescriptor}.
     * @return ttf file name for this descriptor
     */
    @Override
    public String ttfFileName() {
        // Iconify loads the glyphs for FontAwesomeRegularIcons from the asset with this exact file
        // name.
        return "fa-regular-400.ttf";
    }
}
