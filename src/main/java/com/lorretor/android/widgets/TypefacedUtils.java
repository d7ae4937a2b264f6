package com.lorretor.android.widgets;

import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorretor.android.fonts.FontManager;

/**
 * Applies the font attributes the Typeface* widgets read from XML.
 */
public class TypefacedUtils {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * typeface (an asset font file, or a system font name) wins; otherwise fontFamily, fontVariant and
     * fontFormat name the asset "family-variant.format". The view's android:textStyle is kept on the
     * new face. With neither given, the view keeps the typeface it already has.
     */
    public static void applyAttributes(AttributeSet attrs, TextView view, String typeface, String fontFamily,
                                       String fontVariant, String fontFormat) {
        String font = null;
        if (typeface != null) {
            font = typeface;
        } else if (fontFamily != null && fontVariant != null && fontFormat != null) {
            // All three are needed; with one missing, the trio is ignored and the view keeps its
            // face.
            font = fontFamily + "-" + fontVariant + "." + fontFormat;
        }
        if (font == null) {
            return;
        }
        Typeface face = FontManager.getSharedInstance().getTypeface(view.getContext(), font);
        // Read raw from the view's own XML: bold 1, italic 2, bold|italic 3. A textStyle set only
        // in a style is not seen and gives NORMAL.
        int style = attrs == null ? Typeface.NORMAL : attrs.getAttributeIntValue(ANDROID_NS, "textStyle", Typeface.NORMAL);
        // With a style the face lacks, TextView fakes bold or italic.
        view.setTypeface(face, style);
    }
}
