package com.lorretor.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorretor.android.fonts.FontManager;
import com.lorretor.android.typefaceviews.R;

/**
 * 
 * A class that automatically loads a custom font into the text and changes the
 * font whenever the typeface attribute of this class has been changed
 * 
 *
 */
public class TypefacedTextView extends TextView {
	

	/**
	 * Only the constructors that take attrs apply XML fonts; the single-argument one leaves the
	 * default typeface.
	 */
	public TypefacedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TypefacedTextView(Context context) {
		super(context);
	}

	public TypefacedTextView(Context context, 
			AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		// Font loading is skipped in the layout editor preview, where the view keeps the default
		// typeface.
		if (isInEditMode()) {
			return;
		}
		
		// attrs may be null when the view is built in code; then no font is applied.
		if (attrs != null) {
			// defStyleAttr and defStyleRes are 0, so no default widget style contributes. The
			// defStyle passed to the three-argument constructor is not used here.
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.TypefacedTextView, 0, 0);

			// Load the default
			String typeface = a
					.getString(R.styleable.TypefacedTextView_typeface);

			String fontFamily = a
					.getString(R.styleable.TypefacedTextView_fontFamily);
			String fontVariant = a
					.getString(R.styleable.TypefacedTextView_fontVariant);
			String fontFormat = a
					.getString(R.styleable.TypefacedTextView_fontFormat);

			// The TypedArray is recycled before the strings are passed on, because they are
			// already copied out.
			a.recycle();

			// typeface wins over the family/variant/format trio, and with neither the current face
			// stays.
			TypefacedUtils.applyAttributes(attrs, this, typeface, fontFamily,
					fontVariant, fontFormat);
		}

	}

	/**
	 * Set the face of the text of this view based on the given type face name
	 * 
	 * @param newTypeface
	 *            The name of the desired new typeface.
	 */
	public void setFontName(String newTypeface) {
		
		// A null name resets to Typeface.DEFAULT rather than leaving the current face.
		if(newTypeface != null){
			setTypeface(FontManager.getSharedInstance().getTypeface(getContext(), newTypeface));
		} else {
			setTypeface(Typeface.DEFAULT);
		}
	}


	/**
	 * Builds the file name family-variant.extension, so "Roboto", "Bold", "ttf" gives
	 * "Roboto-Bold.ttf". If any part is null, the default typeface is used.
	 */
	public void setFont(String family, String variant, String extension) {
		if( family ==  null || variant == null || extension == null){
			// Any missing part resets the view to Typeface.DEFAULT, replacing a face set earlier.
			setTypeface(Typeface.DEFAULT);
		} else {
		StringBuilder finalFileName = new StringBuilder();
		finalFileName.append(family);
		finalFileName.append('-').append(variant).append(".").append(extension);
			
			setTypeface(FontManager.getSharedInstance().getTypeface(getContext(), finalFileName.toString()));
		}
	}


	/**
	 * This lookup takes a style and no Context, unlike the single-argument overload.
	 */
	public void setFontName(String newTypeface, int style) {
		if(newTypeface != null){
			setTypeface(FontManager.getSharedInstance().getTypeface(newTypeface, style));
		} else {
			setTypeface(Typeface.DEFAULT);
		}
	}
}
