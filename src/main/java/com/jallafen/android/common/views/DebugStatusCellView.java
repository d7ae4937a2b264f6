/*
 * A debug cell that shows when five resource steps last ran and how many debug log lines exist.
 * updateMainUi reads each timestamp from StaticPrefs, formats any positive value as a local date
 * and time, and blanks the rest. The log count comes from the Debug singleton.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.services.Debug;
import com.jallafen.android.common.utils.StaticPrefs;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DebugStatusCellView extends ItemView {

    private final static String TAG = "DebugStatusCellView";

    /**
     * The field names are used as they stand and must match the ids in the inflated layout.
     */
    @PIView
    private TextView seedRecourcesLabelView;
    @PIView
    private TextView acctRecourcesLabelView;
    @PIView
    private TextView syncedRecourcesLabelView;
    @PIView
    private TextView logsLabelView;
    @PIView
    private TextView userRecourcesLabelView;
    @PIView
    private TextView imageRecourcesLabelView;

    public DebugStatusCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_debug_status_cell);
    }

    @Override
    public void updateMainUi() {

        // Formats in the device's default time zone on a 24-hour clock. A new formatter is built
        // on each redraw.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Values are read as milliseconds since the epoch. The default 0 marks a step that was
        // never recorded, and the checks below turn any value of zero or less into a blank label.
        Long seedResourcesTimestamp = StaticPrefs.getLong("RESOURCE_SEEDED_TIMESTAMP", 0L);
        Long accountResourceTimestamp = StaticPrefs.getLong("RESOURCE_AUGMENTED_TIMESTAMP", 0L);
        Long syncedTimestamp = StaticPrefs.getLong("RESOURCE_SYNCED_TIMESTAMP", 0L);
        Long userResourcesTimestamp = StaticPrefs.getLong("RESOURCE_USER_RESOURCES_TIMESTAMP", 0L);
        Long imageResourcesTimestamp = StaticPrefs.getLong("RESOURCE_IMAGE_RESOURCES_TIMESTAMP", 0L);
        // Only the size of this raw List is used.
        List logs = Debug.getInstance().getLogs();

        // Each label is set on both branches, so a reused cell never keeps an old time.
        if (seedResourcesTimestamp > 0) {
            seedRecourcesLabelView.setText(formatter.format(new Date(seedResourcesTimestamp)));
        } else {
            seedRecourcesLabelView.setText("");
        }

        if (accountResourceTimestamp > 0) {
            acctRecourcesLabelView.setText(formatter.format(new Date(accountResourceTimestamp)));
        } else {
            acctRecourcesLabelView.setText("");
        }

        if (syncedTimestamp > 0) {
            syncedRecourcesLabelView.setText(formatter.format(new Date(syncedTimestamp)));
        } else {
            syncedRecourcesLabelView.setText("");
        }

        if (userResourcesTimestamp > 0) {
            userRecourcesLabelView.setText(formatter.format(new Date(userResourcesTimestamp)));
        } else {
            userRecourcesLabelView.setText("");
        }

        if (imageResourcesTimestamp > 0) {
            imageRecourcesLabelView.setText(formatter.format(new Date(imageResourcesTimestamp)));
        } else {
            imageRecourcesLabelView.setText("");
        }

        // The count is turned into a string first, because setText with a plain int would treat it
        // as a resource id. For example, 3 logs shows "3".
        logsLabelView.setText("" + logs.size());
    }

}
