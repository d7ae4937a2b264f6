/*
 * A list cell that shows one alternate workout's label and image from the "alternateWorkout" entry
 * of the inherited data map. setupUI gives the inner view a faint fill tinted with the main
 * colour. While the cell is selected, setSelected shows the outer rounded view and turns the title
 * the main colour.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import butterknife.BindView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.PlanWorkout;
import com.jallafen.android.common.views.ItemView;
import com.squareup.picasso.Picasso;

public class AlternateWorkoutsItemCellView extends ItemView {
    final private static String TAG = "AlternateWorkoutsItemCellView";
    @BindView(R.id.roundCornerOuterView)
    protected View roundCornerOuterView;

    @BindView(R.id.roundCornerInnerView)
    protected View roundCornerInnerView;

    @BindView(R.id.workoutImageView)
    protected ImageView workoutImageView;

    @BindView(R.id.titleLabelView)
    protected TextView titleLabelView;

    public AlternateWorkoutsItemCellView(Context context, MessageDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_alternate_workouts_item_cell);
        // An alpha of 51 out of 255 gives the main colour about 20% opacity for the inner fill.
        int lightTranslucentColor = ColorUtils.setAlphaComponent(getResources().getColor(R.color.main_color),51);
        Drawable innerCircleFillDrawable = getResources().getDrawable(R.drawable.alternate_workout_item_fill);
        innerCircleFillDrawable.setTint(lightTranslucentColor);
        roundCornerInnerView.setBackground(innerCircleFillDrawable);
    }

    @Override
    public void updateMainUi() {
        // The data map must hold a PlanWorkout.AlternateWorkout under "alternateWorkout"; another
        // type throws ClassCastException here.
        PlanWorkout.AlternateWorkout alternateWorkout = (PlanWorkout.AlternateWorkout)data.get("alternateWorkout");
        titleLabelView.setText(alternateWorkout.getLabel());
        // Picasso fetches the image asynchronously and fills the view when it arrives; there is no
        // placeholder, so the view keeps its old content until then.
        Picasso.get().load(alternateWorkout.getImageUrl()).into(workoutImageView);
    }

    @Override
    public void setSelected(boolean selected) {
        // The superclass updates the selected state first, so isSelected() below already reports
        // the new value.
        super.setSelected(selected);
        roundCornerOuterView.setVisibility( isSelected() ? View.VISIBLE : View.GONE  );
        int oldMainColor = getResources().getColor(R.color.main_color);
        int titleColor = getResources().getColor(R.color.header_text_view_text);
        // A selected cell uses the main colour for its title; an unselected one uses the header
        // text colour.
        titleLabelView.setTextColor( isSelected() ? oldMainColor : titleColor );
    }
}
