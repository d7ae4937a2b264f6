/*
 * Renders one exercise row: its name, its thumbnail, and either a browsing caret or an add/remove
 * accessory. updateMainUi reads "exercise", "isBrowsing" and "isSelected" from the item's data,
 * stores the exercise for updateImageUI, and passes the non-browsing case to setSelected. A row
 * tap forwards the "tap" entry's action, type and value to the selection delegate. An accessory
 * tap forwards the "toggle" entry and then redraws.
 */
package com.jallafen.android.common.views.exercises;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.utils.ColorUtils;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;
import com.joanzapata.iconify.widget.IconTextView;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class ExerciseGroupExerciseCellView extends ItemView {

    private static final String TAG = "ExerciseGroupExerciseCellView";

    @PIView private TextView nameTextView;

    @PIView private ImageView mainImageView;

    @PIView private View caretImageView;

    @PIView private IconTextView accessoryFATextView;

    @PIView private LinearLayout accessoryWrapperView;

    private Exercise exercise;

    public ExerciseGroupExerciseCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    protected void setupUI(Context context) {
        // initialize views from layout
        PowerInflater.inflate(this, context, R.layout.view_exercise_group_exercise_cell);
    }

    @PIMethod
    private void setupItemButtonView(Button buttonView) {
        buttonView.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("unchecked")
            public void onClick(View v) {

                // A tap is ignored when no data is bound or there is no "tap" entry; keys missing
                // inside the map reach the delegate as null.
                if (data == null) {
                    return;
                }

                Map<String, String> tapDataMap = (Map<String, String>)data.get("tap");

                if (tapDataMap == null) {
                    return;
                }

                // selected a Exercise - notify delegate
                String action = tapDataMap.get("action");
                String type = tapDataMap.get("type");
                String value = tapDataMap.get("value");

                notifySelectionDelegate(action, type, value);
            }
        });
    }

    /**
     * Reads "toggle" without null checks, so that map must be present whenever the accessory can
     * be tapped. The redraw comes after the notification, so updateMainUi reads the data as it
     * stands once the delegate has been told.
     */
    @PIMethod
    private void onClickAccessoryButtonView(Button bt_accessory) {

        // get click target
        Map<String, String> selectionMap = (Map<String, String>) data.get("toggle");

        // notify selection delegate of click target (add/remove)
        notifySelectionDelegate(selectionMap.get("action"), selectionMap.get("type"), selectionMap.get("value"));

        // redraw UI
        updateMainUi();
    }

    public void updateMainUi() {

        // get exercise
        this.exercise = (Exercise) data.get("exercise");

        // get exercise name
        String name = this.exercise.getName().trim();
        nameTextView.setText(name);

        // update exercise image view
        updateImageUI();

        // set caret or select
        if (data.get("isBrowsing") != null && (Boolean)data.get("isBrowsing")) {

            caretImageView.setVisibility(View.VISIBLE);
            accessoryWrapperView.setVisibility(View.GONE);

        } else {

            // set selection state
            setSelected((Boolean) data.get("isSelected"));
        }
    }

    /**
     * Cancels any pending Picasso request before resetting to the default image, so a load begun
     * for an earlier exercise cannot finish here. A null or empty thumbnail URL leaves the
     * default, and the same default serves as the placeholder and the error image.
     */
    private void updateImageUI() {

        // set exercise image
        String thumbnailURL = exercise.getThumbnail();

        // exercise image
        Picasso.get().cancelRequest(mainImageView);
        mainImageView.setImageResource(R.drawable.default_image_sm);

        if (StringUtils.stringNotNullOrEmpty(thumbnailURL)) {

            Picasso.get()
                    .load(thumbnailURL)
                    .placeholder(R.drawable.default_image_sm)
                    .error(R.drawable.default_image_sm)
                    .into(mainImageView);
        }
    }

    /**
     * Takes a boxed Boolean, so it overloads View's setSelected(boolean) rather than overriding
     * it; a call with a primitive argument resolves to the framework method. While browsing it
     * returns at once and keeps the caret layout. Otherwise a selected row gets the screen
     * background darkened through ColorUtils with a delta of 25. The caret is swapped for the
     * accessory, and the icon shows minus when selected and plus when not.
     */
    public void setSelected(Boolean selected) {

        // only set selected if not current browsing
        if (data.get("isBrowsing") != null && (Boolean)data.get("isBrowsing")) return;

        // get background color
        int backgroundColor = this.getResources().getColor(R.color.screen_background);

        // set darker background color if selected
        backgroundColor = selected ? ColorUtils.darkerColorWithDelta(backgroundColor, 25f) : backgroundColor;

        // set background color
        this.setBackgroundColor(backgroundColor);

        // hide caret
        caretImageView.setVisibility(View.GONE);

        // show add button
        accessoryWrapperView.setVisibility(View.VISIBLE);

        // set context-sensitive icon
        if (selected) {
            accessoryFATextView.setText("{far-fa-minus}");
        } else {
            accessoryFATextView.setText("{far-fa-plus}");
        }
    }
}
