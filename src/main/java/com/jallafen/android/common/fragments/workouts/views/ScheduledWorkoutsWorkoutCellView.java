/*
 * Item view for one scheduled event. updateMainUi reads an Event from the "event" entry of the
 * inherited data map, loads its image with Picasso and sets its text. A tap on the action button
 * sends the previewWorkout message, with that same event, to the message delegate.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.views.ItemView;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

public class ScheduledWorkoutsWorkoutCellView extends ItemView {

    private final static String TAG = "ScheduledWorkoutsWorkoutCellView";

    public ScheduledWorkoutsWorkoutCellView(Context context, MessageDelegate messageDelegate) {
        super(context, messageDelegate);
    }

    /**
     * The constant's name() is the message string sent to the delegate.
     */
    public enum Messages {
        previewWorkout
    }

    @BindView(R.id.textLabelView) protected TextView textLabelView;
    @BindView(R.id.eventImageView) protected ImageView eventImageView;

    protected void setupUI(Context context) {
        this.setupUI(context, R.layout.view_scheduled_workouts_workout_cell);
    }

    public void updateMainUi() {
        // Both views are cleared first, so nothing from an earlier call remains when the event is
        // null or has a blank image URL.
        eventImageView.setImageDrawable(null);
        textLabelView.setText(null);
        Event event = (Event) data.get("event");
        if (event != null) {
            if (StringUtils.isNotBlank(event.getImageUrl())) {
                // Picasso shows the clipboard placeholder while loading and shows the same
                // drawable if the load fails.
                Picasso
                        .get()
                        .load(event.getImageUrl())
                        .placeholder(R.drawable.placeholder_clipboard)
                        .error(R.drawable.placeholder_clipboard)
                        .into(eventImageView);
            }
            textLabelView.setText(event.getText());
        }
    }

    @OnClick(R.id.actionButtonView) protected void handleActionButtonViewTap() {
        // The event is passed exactly as read from data, without the null check that updateMainUi
        // applies.
        notifyMessageDelegate(Messages.previewWorkout.name(), data.get("event"));
    }
}
