/*
 * Builds a single-section list from two fixed rows plus the current Debug log lines. The fragment
 * is the adapter's data and selection delegate, so presses on the action buttons come back through
 * selected(). Email joins the log into plain text and opens a share chooser. Reset clears the
 * resource stages and the log before running the stages again and rebuilding the list.
 */
package com.jallafen.android.common.fragments.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.LegacyContentFragment;
import com.jallafen.android.common.services.Debug;
import com.jallafen.android.common.services.Resource;
import com.jallafen.android.common.views.DebugActionsCellView;
import com.jallafen.android.common.views.DebugLogLineCellView;
import com.jallafen.android.common.views.DebugStatusCellView;
import com.lorretor.android.powerinflater.view.PIView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Diagnostics, opened by a long press on the drawer header: when each resource stage last ran,
 * the in-app log, and two actions. "email" shares the log as text; "reset" forgets the resource
 * stages and runs them again, and clears the log.
 */
public class DebugFragmentLegacy extends LegacyContentFragment {

    @PIView private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is assigned before super.onCreate runs, so it is already set when the
        // superclass's onCreate executes.
        mLayout = R.layout.fragment_debug;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An existing adapter is kept when the view is recreated; only the new list view is
        // attached to it, and generateViewModel refreshes its rows.
        if (adapter == null) {
            adapter = new DebugDataSourceLegacy(getActivity(), this, this);
        }

        listView.setAdapter(adapter);
        adapter.generateViewModel();
        updateMainUi();
    }

    @Override
    public void selected(String action, String type, String value) {

        if (action.equals("pressed") && type.equals("button") && value.equals("email")) {
            this.shareLogs();
        } else if (action.equals("pressed") && type.equals("button") && value.equals("reset")) {
            // Both resets come before run, so the status row and log rebuilt on the next line
            // start from the new run. Any log lines written after the Debug reset are kept.
            Resource.getInstance().reset();
            Debug.getInstance().reset();
            Resource.getInstance().run();
            adapter.generateViewModel();
        } else super.selected(action, type, value);
    }

    private void shareLogs() {

        StringBuilder text = new StringBuilder();
        // Each entry becomes "source: message" on its own line. For example, a line with source
        // "Resource" and message "loaded" gives "Resource: loaded", and a missing key prints as
        // "null".
        for (Map<String, Object> line : Debug.getInstance().getLogs()) {
            text.append(line.get("source")).append(": ").append(line.get("message")).append("\n");
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " debug log");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
        sendIntent.setType("text/plain");

        // The chooser has no title and lets the user pick the receiving app each time.
        startActivity(Intent.createChooser(sendIntent, null));
    }

    /**
     * One section: the status row, the actions row, then one row per log line.
     */
    private static class DebugDataSourceLegacy extends LegacyScreenDataSourceAdapter
            implements LegacyScreenDataSourceAdapter.SelectionDelegate {

        public DebugDataSourceLegacy(Context context, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate) {
            super(context, dataSourceDelegate, selectionDelegate);
        }

        @Override
        public Boolean canShowData() {
            // Always true, because the status and actions rows exist even when the log is empty.
            return true;
        }

        @Override
        protected void generateViewModelDebounced() {

            List<Map<String, Object>> rows = new ArrayList<>();
            rows.add(row(DebugStatusCellView.class));
            rows.add(row(DebugActionsCellView.class));

            for (Map<String, Object> line : Debug.getInstance().getLogs()) {
                Map<String, Object> row = row(DebugLogLineCellView.class);
                // The line's keys are copied after "type" is set, so a log line carrying its own
                // "type" key would replace the cell class.
                row.putAll(line);
                rows.add(row);
            }

            Map<String, Object> section = new HashMap<>();
            section.put("rows", rows);

            sections = new ArrayList<>();
            sections.add(section);

            notifyDataSetChanged();
            // After the adapter redraws, the data delegate (the fragment) is told that the "logs"
            // data changed.
            notifyDelegateDataUpdated("logs");
        }

        /**
         * Every call returns a new map, so putAll on one log row never touches another row.
         */
        private static Map<String, Object> row(Class<?> type) {
            Map<String, Object> row = new HashMap<>();
            row.put("type", type);
            return row;
        }
    }
}
