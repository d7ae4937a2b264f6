package com.lorretor.android.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Caches Typefaces by name so each asset or system font is created once per process.
 */
public class FontManager {

    private static FontManager mSharedInstance;

    /**
     * Lazily creates the instance without synchronization, so two threads calling this at once can
     * each create one.
     */
    public static FontManager getSharedInstance() {
        if (mSharedInstance == null) {
            mSharedInstance = new FontManager();
        }
        return mSharedInstance;
    }

    HashMap<String, Typeface> mFontMap = new HashMap<String, Typeface>();

    /**
     * Get's the font from the assets directory, falling back to a system font with the same name.
     * @param context The Context
     * @param font The font file path in the assets directory, or a system font name.
     */
    public Typeface getTypeface(Context context, String font) {

        // The cache is keyed by name only, so a name first loaded from assets is returned from the
        // cache here too.
        if (mFontMap.containsKey(font)) {
            return mFontMap.get(font);
        }

        Typeface tf = null;
        try {
             tf = Typeface.createFromAsset(context.getAssets(), font);
            mFontMap.put(font, tf);
            return tf;
        } catch (Throwable e) {
        }

        //Try system fonts
        try {
            // Reached only when the asset load threw; the system font result is cached under the
            // same name.
            tf = Typeface.create(font, Typeface.NORMAL);
            mFontMap.put(font, tf);
            return tf;
        } catch (Throwable e) {
        }

        return Typeface.DEFAULT;


    }

    /**
     * Gets the font by system or installed in the device. if the string is null it will return the device default font with a set stlye
     * @param font Pass the font name, null if using device default.
     * @param typeface Style to define, Typeface.NORMAL ...
     */
    public Typeface getTypeface(String font, int typeface) {
        // Keyed by name and style, so each style of a name gets its own Typeface.
        String key = font + ":" + typeface;
        if (mFontMap.containsKey(key)) {
            return mFontMap.get(key);
        }

        Typeface tf = null;
        //Try system fonts
        try {
            tf = Typeface.create(font, typeface);
            mFontMap.put(key, tf);
            return tf;
        } catch (Throwable e) {
        }
        return Typeface.DEFAULT;
    }


}
