/*
 * A list cell with one button that toggles whether a workout is a favourite. setupUI inflates the
 * layout and makes the cell the button's message delegate. updateMainUi picks the button title
 * from the "isFavorite" entry in data. Button taps come back through handleMessage, which forwards
 * them to the selection delegate.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.util.Log;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.FormFAButtonView;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class UserWorkoutFavoriteCellView extends ItemView implements MessageDelegate {

    static private final String TAG = UserWorkoutFavoriteCellView.class.getSimpleName();

    @PIView
    private FormFAButtonView favoriteButtonView;

    public UserWorkoutFavoriteCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_user_workout_favorite_cell);

        // Registering this cell as the delegate is what routes the button's messages into
        // handleMessage below.
        favoriteButtonView.setMessageDelegate(this);
    }

    @Override
    public void updateMainUi() {
        // The value is unboxed in the ternary, so data must hold a non-null Boolean under this
        // key.
        Boolean isFavorite = (Boolean) data.get("isFavorite");

        favoriteButtonView.setTitle(isFavorite ? "{fas-fa-heart}  Remove Favorite Workout" : "{fal-fa-heart}  Add to Favorite Workouts");
    }

    @Override
    public void handleMessage(String message, Object info) {
        // Only the tap message is forwarded, and the cell does not change the title itself; the
        // title changes only on the next updateMainUi.
        if (message.equals(FormFAButtonView.Messages.formFAButtonTapped.name())) {
            notifySelectionDelegate("favoriteSelected", "view", "");
        } else {
            Log.i("ContentFragment", message + " " + info);
        }
    }
}
