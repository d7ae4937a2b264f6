/*
 * Abstract base for tiles that each edit one field of one exercise set, with an edit-mode overlay
 * drawn over the subclass's content. updateMainUi pulls exerciseForm and setForm out of the data
 * map, so subclasses call it before touching either form. The overlay then reflects the map's
 * "editing" and "selected" flags, and tapping it forwards the map's "select" entry to the
 * selection delegate. Subclasses supply tileIdentifier, building it from setIndex.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseSetForm;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;

import java.util.Map;

public abstract class LogExerciseSetTileView extends ItemView {

    private static final String TAG = "LogExerciseSetTileView";

    // ------------------------------------------------------------------------
    // - Subviews
    // ------------------------------------------------------------------------

    @PIView
    private TextView promptView;
    @PIView
    private ImageView toggleIconView;
    @PIView
    private View overlayView;

    // ------------------------------------------------------------------------
    // - Data
    // ------------------------------------------------------------------------

    protected UserWorkoutBlockExerciseForm exerciseForm;
    protected UserWorkoutBlockExerciseSetForm setForm;

    // ------------------------------------------------------------------------
    // - Init
    // ------------------------------------------------------------------------

    public LogExerciseSetTileView(Context context,
                                  LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate,
                                  MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @PIMethod
    private void setupOverlayView(View overlayView) {
        // Requires data to hold a "select" map whose "action", "type" and "value" entries are
        // strings; these are passed unchanged to the selection delegate.
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map selectMap = (Map) LogExerciseSetTileView.this.data.get("select");

                String action =  (String) selectMap.get("action"),
                        type =  (String) selectMap.get("type"),
                        value =  (String) selectMap.get("value");

                getSelectionDelegate().selected(action, type, value);
            }
        });
    }

    // ------------------------------------------------------------------------
    // - State
    // ------------------------------------------------------------------------

    public void updateMainUi() {

        // The forms are reassigned from data on every call, so subclass handlers see the forms of
        // new data only after this has run.
        this.exerciseForm = (UserWorkoutBlockExerciseForm) this.data.get("exerciseForm");
        this.setForm = (UserWorkoutBlockExerciseSetForm) this.data.get("setForm");

        // Hidden by default, so outside edit mode the subclass controls underneath stay usable.
        this.overlayView.setVisibility(View.GONE);

        // "editing" and "selected" are unboxed, so each must be present as a Boolean when it is
        // read; "selected" is read only in edit mode.
        Boolean isEditing = (Boolean) this.data.get("editing");
        if (isEditing == false) {
            return;
        }

        this.overlayView.setVisibility(View.VISIBLE);

        Boolean isSelected = (Boolean) this.data.get("selected");
        // A selected tile gets a clear overlay and a minus icon in the delete colour; an
        // unselected one is covered and offers "Add <title>" with a plus icon.
        if (isSelected) {
            this.overlayView.setBackgroundColor(Color.TRANSPARENT);
            this.promptView.setText("");
            this.toggleIconView.setImageResource(R.drawable.icon_minus_filled);
            this.toggleIconView.setColorFilter(getResources().getColor(R.color.delete_color));
        } else {
            this.overlayView.setBackground(getResources().getDrawable(R.drawable.view_tile_overlay_view_background));
            this.promptView.setText("Add " + data.get("title"));
            this.toggleIconView.setImageResource(R.drawable.icon_plus_filled);
            this.toggleIconView.setColorFilter(getResources().getColor(R.color.add_color));
        }
    }

    /**
     * Position comes from List.indexOf, so it relies on the set form's equals and is -1 when the
     * form is absent.
     */
    public Integer setIndex() {
        return this.exerciseForm.getSetForms().indexOf(setForm);
    }

    protected abstract String tileIdentifier();
}
