/*
 * Shows one user workout as a list cell: its name plus an image loaded with Picasso, with a
 * clipboard placeholder while loading or on error. updateMainUi reads the workout from the
 * inherited data under the key "userWorkout". Tapping the action button sends that same entry to
 * the message delegate as a previewWorkout message.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.views.ItemView;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

public class WorkoutsUserWorkoutCellView extends ItemView {
    private static final String TAG = "WorkoutsUserWorkoutCellView";

    public enum Messages {
        previewWorkout
    }

    @BindView(R.id.nameLabelView)
    protected TextView nameLabelView;

    @BindView(R.id.workoutImageView)
    protected ImageView workoutImageView;

    public WorkoutsUserWorkoutCellView(Context context, MessageDelegate messageDelegate) {
        super(context, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_workouts_user_workout_cell);
    }

    @Override
    public void updateMainUi() {
        // Cells can be reused, so any pending load for the previous workout is cancelled and the
        // image and name cleared first; otherwise a late download could show another workout's
        // image.
        Picasso.get().cancelRequest(workoutImageView);
        workoutImageView.setImageDrawable(null);

        nameLabelView.setText(null);

        UserWorkout userWorkout = (UserWorkout)data.get("userWorkout");
        if (null != userWorkout) {
            // A blank or missing URL skips loading entirely, leaving the image empty rather than
            // showing the placeholder.
            if (StringUtils.isNotBlank(userWorkout.getImageUrl())) {
                Picasso.get()
                    .load(userWorkout.getImageUrl())
                    .placeholder(R.drawable.placeholder_clipboard)
                    .error(R.drawable.placeholder_clipboard)
                    .into(workoutImageView);

            }

            nameLabelView.setText(userWorkout.getName());
        }
    }

    @OnClick(R.id.actionButtonView)
    protected void handleActionButtonViewTap() {
        // The entry is passed without a null check, so the delegate may receive null if no workout
        // was set.
        notifyMessageDelegate(Messages.previewWorkout.name(), data.get("userWorkout"));
    }

}
