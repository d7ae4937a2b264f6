/*
 * Holds one text label. Each constructor inflates the layout through PowerInflater, which fills
 * the @PIView label, and setText writes to that label.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class SingleTextView extends LinearLayout {
    private static final String TAG = "SingleTextView";

    @PIView
    private TextView textLabelView;

    public SingleTextView(Context context) {
        super(context);
        setupUI(context);
    }

    public SingleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public SingleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        // Every constructor runs this before returning, so textLabelView is filled by the time a
        // caller can use setText. Until the inflation runs, the field is null.
        PowerInflater.inflate(this, context, R.layout.view_single_line_text_view);
    }

    public void setText(String text) {
        this.textLabelView.setText(text);
    }
}
