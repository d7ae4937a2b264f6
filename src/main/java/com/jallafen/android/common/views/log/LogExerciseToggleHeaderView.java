/*
 * Renders a collapsible header row from its data map: leading and trailing labels, plus a caret
 * rotated 180 degrees when "expanded" is true. Tapping the row sends the string under the "tap"
 * map's "message" key, together with the whole data map, to the message delegate.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

public class LogExerciseToggleHeaderView extends ItemView {

    private static final String TAG = "LogExerciseToggleHeaderView";

    // ------------------------------------------------------------------------
    // - Subviews
    // ------------------------------------------------------------------------

    @PIView
    private TextView caretView;

    @PIView
    private TextView leadingLabelView;

    @PIView
    private TextView trailingLabelView;

    // ------------------------------------------------------------------------
    // - Init
    // ------------------------------------------------------------------------

    public LogExerciseToggleHeaderView(Context context,
                                       LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate,
                                       MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    // ------------------------------------------------------------------------
    // - Lifecycle
    // ------------------------------------------------------------------------

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_log_exercise_toggle_header);
    }

    // ------------------------------------------------------------------------
    // - State
    // ------------------------------------------------------------------------

    @Override
    public void updateMainUi() {
        // Reinstalled on every update, replacing the previous listener; the handler reads data at
        // tap time, so it uses whatever map is current then.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map delegateMap = (Map)LogExerciseToggleHeaderView.this.data.get("tap");

                // Requires a "tap" map with a string "message" at the time of the tap.
                String message = (String)delegateMap.get("message");

                notifyMessageDelegate(message, LogExerciseToggleHeaderView.this.data);
            }
        });

        leadingLabelView.setText((String) data.get("leadingText"));
        trailingLabelView.setText((String) data.get("trailingText"));

        // "expanded" is unboxed, so it must be present as a Boolean.
        Boolean isExpanded = (Boolean) data.get("expanded");
        caretView.setRotation(isExpanded ? 180f : 0f);
    }
}
