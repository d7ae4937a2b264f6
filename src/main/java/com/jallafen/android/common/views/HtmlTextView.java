/*
 * A TextView that renders an HTML string as styled text. Both its anchor tags and any plain-text
 * web addresses, emails, phone numbers and similar patterns found by Linkify become link spans.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HtmlTextView extends AppCompatTextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Anchor spans are collected before Linkify runs, because Linkify.addLinks removes existing
     * URLSpans from the text it changes; they are then put back at their original ranges. Android
     * N and later use the compact HTML mode, and older versions use the single-argument parser.
     */
    private Spannable linkifyHtml(String text, int linkifyMask) {
        @SuppressWarnings("deprecation")
        Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(text,
                Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(text);
        URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);
        SpannableString s = new SpannableString(spanned);
        Linkify.addLinks(s, linkifyMask);
        for (URLSpan span : urls) {
            int end = spanned.getSpanEnd(span);
            s.setSpan(span, spanned.getSpanStart(span), end, 0);
        }
        return s;
    }

    public void setHtmlText(String text) {
        setText(linkifyHtml(text, Linkify.ALL));
    }

}
