/*
 * A horizontal pair of text views inflated from view_horizontal_two_text. Both labels can be set
 * together, or each TextView can be reached through its getter for styling.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class HorizontalTwoTextView extends LinearLayout {

    @PIView private TextView textOne;
    @PIView private TextView textTwo;

    public HorizontalTwoTextView(Context context) {
        super(context);
        setupUI(context);
    }

    public HorizontalTwoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public HorizontalTwoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_horizontal_two_text);
    }

    /**
     * The left text goes to textOne and the right text to textTwo. Passing null to either clears
     * only that view.
     */
    public void setTexts(String leftText, String rightText) {
        this.textOne.setText(leftText);
        this.textTwo.setText(rightText);
    }

    public TextView getTextOne() {
        return textOne;
    }

    public TextView getTextTwo() {
        return textTwo;
    }

}
