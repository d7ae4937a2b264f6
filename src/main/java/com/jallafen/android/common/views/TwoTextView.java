/*
 * Stacks two centered labels in a PressStateRelativeLayout, built in code rather than inflated.
 * The sub text is placed below the main text through the R.id.text id. Setters change the labels'
 * text, colors, sizes and gravity, and the getters return the label views themselves so callers
 * can style them further.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.jallafen.android.common.R;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.util.NullUtils;
import com.lorretor.android.widget.PressStateRelativeLayout;
import com.lorretor.android.widgets.TypefacedTextView;

public class TwoTextView extends PressStateRelativeLayout {

    @PIView
    private com.lorretor.android.widgets.TypefacedTextView mainText;

    @PIView
    private com.lorretor.android.widgets.TypefacedTextView subText;

    public TwoTextView(Context context) {
        super(context);
        setupUI(context);
    }

    public TwoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public TwoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        RelativeLayout.LayoutParams topLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mainText = new com.lorretor.android.widgets.TypefacedTextView(context);
        mainText.setTextColor(context.getResources().getColor(R.color.user_profile_blue));
        // setTextSize with a plain number uses scaled pixels, so 17 and 11 here, and the values
        // passed to setTextSizes, are sp.
        mainText.setTextSize(17);
        // bottomLabelParams refers to this id with BELOW, so the id must be set for the sub text
        // to sit under the main text.
        mainText.setId(R.id.text);
        mainText.setGravity(Gravity.CENTER);
        addView(mainText, topLabelParams);

        RelativeLayout.LayoutParams bottomLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomLabelParams.addRule(RelativeLayout.BELOW, R.id.text);
        subText = new com.lorretor.android.widgets.TypefacedTextView(context);
        subText.setTextColor(context.getResources().getColor(R.color.menu_player_stats_grey));
        subText.setTextSize(11);
        subText.setGravity(Gravity.CENTER);
        addView(subText, bottomLabelParams);
    }

    public void setMainText(String mainText) {
        this.mainText.setText(mainText);
    }

    public void setMainTextColor(int color) {
        mainText.setTextColor(color);
    }

    public void setSubText(String subText) {
        this.subText.setText(subText);
    }

    public void setSubTextColor(int color) {
        subText.setTextColor(color);
    }

    public void setTextSizes(int mainSize, int subSize) {
        subText.setTextSize(subSize);
        mainText.setTextSize(mainSize);
    }

    public TypefacedTextView getMainText() {
        return mainText;
    }

    public TypefacedTextView getSubText() {
        return subText;
    }

    /**
     * Does nothing until NullUtils.objectNotNull accepts both labels, so a call before setupUI has
     * created them has no effect. Because super is never called, only the labels' gravity changes,
     * not this layout's.
     */
    @Override
    public void setGravity(int gravity) {
        if (NullUtils.objectNotNull(subText, mainText)) {
            subText.setGravity(gravity);
            mainText.setGravity(gravity);
        }
    }
}
