/*
 * A row cell with two text labels and a caret image tinted with the accessory color. Callers fill
 * both labels through setText after construction, and every constructor inflates the same layout
 * through setupUI.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class PlanWorkoutCellView extends LinearLayout {

    @PIView
    private TextView firstTextView;

    @PIView
    private TextView secondTextView;

    public PlanWorkoutCellView(Context context) {
        super(context);
        setupUI(context);
    }

    public PlanWorkoutCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public PlanWorkoutCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(
            this,
            context,
            R.layout.view_plan_workout_cell
        );
    }

    @PIMethod
    private void setupCaretImageView(ImageView view) {
        view.setColorFilter(
            getResources().getColor(R.color.accessory_color)
        );
    }

    /**
     * Both labels must already be bound by setupUI, which every constructor runs, so this works on
     * any constructed cell; a null argument shows empty text, as TextView.setText does.
     */
    public void setText(String first, String second) {
        firstTextView.setText(first);
        secondTextView.setText(second);
    }

}
