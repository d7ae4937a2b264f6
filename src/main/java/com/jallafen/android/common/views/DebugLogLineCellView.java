/*
 * Shows one debug log entry from the inherited data map, using the keys "level", "source" and
 * "message". The message text color depends on the level, and the source is shown with a trailing
 * colon.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.services.Debug;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class DebugLogLineCellView extends ItemView {

    private final static String TAG = "DebugLogLineCellView";

    @PIView
    private TextView sourceLabelView;
    @PIView
    private TextView messageLabelView;

    public DebugLogLineCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_debug_log_line_cell);
    }

    @Override
    public void updateMainUi() {

        // The casts throw ClassCastException if the map holds other types under these keys.
        Integer level = (Integer) data.get("level");
        String source = (String) data.get("source");
        String message = (String) data.get("message");

        // Error and warning each get their own color, and every other level falls back to the dark
        // default. The color is set on every redraw so a reused cell does not keep the previous
        // entry's color.
        if (level == Debug.Level.error.getValue()) {
            messageLabelView.setTextColor(Color.parseColor("#AA2200"));
        } else if (level == Debug.Level.warning.getValue()) {
            messageLabelView.setTextColor(Color.parseColor("#FF8800"));
        } else {
            messageLabelView.setTextColor(Color.parseColor("#222222"));
        }

        // The source is joined with a colon, so "Sync" shows as "Sync:" and a null source shows as
        // "null:".
        sourceLabelView.setText(source + ":");
        messageLabelView.setText(message);
    }
}
