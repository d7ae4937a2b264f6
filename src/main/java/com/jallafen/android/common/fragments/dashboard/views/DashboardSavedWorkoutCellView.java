/*
 * Cell shown for a workout that was started but not yet logged. A tap anywhere on the cell sends
 * logSavedWorkout and the close button sends deleteSavedWorkout, both with no payload, so the
 * receiver must find the saved workout itself. updateMainUi sets a fixed title and, when data
 * holds a "savedWorkout", a subtitle naming that workout's date.
 */
package com.jallafen.android.common.fragments.dashboard.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.views.ItemView;

import java.time.format.DateTimeFormatter;

public class DashboardSavedWorkoutCellView extends ItemView {

    //static
    private static final String TAG = DashboardSavedWorkoutCellView.class.getSimpleName();

    //enums
    public enum Messages {
        logSavedWorkout,
        deleteSavedWorkout
    }

    //ui
    @BindView(R.id.savedWorkoutLabelView) protected TextView savedWorkoutLabelView;
    @BindView(R.id.savedWorkoutSubLabelView) protected TextView savedWorkoutSubLabelView;

    //constructors
    public DashboardSavedWorkoutCellView(Context context, MessageDelegate messageDelegate) {
        super(context,messageDelegate);
    }

    //overrides
    @Override
    protected void setupUI(Context context){
        super.setupUI(context, R.layout.view_dashboard_saved_workout_cell);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // No payload is sent, so the delegate cannot tell which saved workout was tapped
                // from this message alone.
                notifyMessageDelegate(Messages.logSavedWorkout.name(), null);
            }
        });
    }

    @Override
    public void updateMainUi(){
        // The title text is fixed; only the subtitle depends on data.
        savedWorkoutLabelView.setText("Workout In Progress");

        UserWorkoutFormObject userWorkoutFormObject = (UserWorkoutFormObject) data.get("savedWorkout");
        // Without a saved workout the subtitle keeps whatever text it had before.
        if (userWorkoutFormObject != null) {
            // The date is written as zero-padded month and day and a four-digit year, separated by
            // slashes.
            DateTimeFormatter dtformatter = DateTimeFormatter.ofPattern("MM/dd/yyyy");
            String dateString = dtformatter.format(userWorkoutFormObject.getWorkoutDate());

            savedWorkoutSubLabelView.setText("Your workout from " + dateString + " hasn't been logged. Tap here to resume it.");
        }
    }

    //actions
    @OnClick(R.id.closeButtonView)
    protected void handleCloseButtonViewTap(){
        // Like the cell tap, this message carries no payload.
        notifyMessageDelegate(Messages.deleteSavedWorkout.name(), null);
    }
}
