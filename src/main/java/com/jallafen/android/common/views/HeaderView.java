/*
 * A section header that inflates view_header and shows a label next to a caret. The caret sits at
 * 0 degrees when collapsed and turns 180 degrees when expanded. The expanded state lives in
 * isSelected and is set through the overridden setSelected, which both setExpanded and
 * setGroupMode use.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.joanzapata.iconify.widget.IconTextView;

public class HeaderView extends LinearLayout {

    @PIView private TextView textLabelView;
    @PIView private IconTextView caretView;
    private boolean isSelected = false;


    public HeaderView (Context context) {
        super(context);
        setupUI(context);
    }

    public HeaderView (Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public HeaderView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI (Context context) {
        PowerInflater.inflate(this, context, R.layout.view_header);
    }

    public void setText (String text) {
        this.textLabelView.setText(text);
    }

    /**
     * Sets the label and uses isExpandable as the expanded state, so true also turns the caret.
     */
    public void setGroupMode (boolean isExpandable, String headerText) {
        this.textLabelView.setText(headerText);
        this.setExpanded(isExpandable);
    }

    public void setExpanded (boolean isExpanded) {
        this.setSelected(isExpanded);
    }

    public boolean isExpanded () {
        return isSelected;
    }

    /**
     * Does not call the superclass, so the platform's selected state stays as it was. Only the
     * flag and the caret rotation change.
     */
    @Override
    public void setSelected (boolean isSelected) {
        this.isSelected = isSelected;
        this.caretView.setRotation(isSelected ? 180.0f : 0.0f);
    }
}
