/*
 * Options and the current selection arrive as PowerInflater arguments. onCreate sets the title and
 * layout, and onViewCreated attaches the inner adapter, with the fragment as both its data
 * delegate and its selection delegate. Taps on rows come back through selected(), which records
 * the value, tells the selection delegate and pops the screen.
 */
package com.jallafen.android.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ListView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.views.SelectOptionView;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of options to pick one from.
 *
 * Arguments:
 * "options": list of maps with "label", "value" and "prompt" (and optionally "imageUrl"); the
 * first option's "prompt" is the screen title.
 * "selection": the value picked now, marked in the list.
 *
 * Tapping an option hands ("selected", "option", value) to the selection delegate and goes back.
 */
public class SelectFragmentLegacy extends LegacyContentFragment {

    private static final String TAG = "SelectFragment";

    @PIArg
    protected ArrayList<Map<String, Object>> options;
    @PIArg
    protected String selection;

    @PIView
    private ListView listView;

    public SelectFragmentLegacy() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument becomes an empty list, so canShowData reports false instead of
        // failing on null.
        if (options == null) {
            options = new ArrayList<>();
        }
        // Only the first option's prompt sets the title; when it is null the title stays as it
        // was.
        if (options.size() > 0 && options.get(0).get("prompt") != null) {
            mTitle = (String) options.get(0).get("prompt");
        }
        mLayout = R.layout.fragment_select;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new SelectDataSourceLegacy(listView.getContext(), this, this);
        listView.setAdapter(adapter);
        adapter.generateViewModel();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu drops any items added by the superclass, so this screen shows no
        // toolbar actions.
        menu.clear();
    }

    @Override
    public void selected(String action, String type, String value) {
        if (action.equals("selected") && type.equals("option")) {
            // The value is stored before the delegate is told and the screen is popped.
            selection = value;
            notifySelectionDelegate(action, type, value);
            getMainActivity().popFragment();
        } else {
            // Any other action or type is left to the superclass.
            super.selected(action, type, value);
        }
    }

    /*
    Data Source Adapter: one row per option
     */
    private class SelectDataSourceLegacy extends LegacyScreenDataSourceAdapter implements LegacyScreenDataSourceAdapter.SelectionDelegate {

        public SelectDataSourceLegacy(Context context, ScreenDataSourceDelegate dataDelegate, SelectionDelegate selectionDelegate) {
            super(context, dataDelegate, selectionDelegate);
        }

        @Override
        public Boolean canShowData() {
            return options.size() > 0;
        }

        @Override
        protected void generateViewModelDebounced() {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> option : options) {
                // Each row is a shallow copy of its option, so adding "type" and "selected" leaves
                // the maps in options unchanged.
                Map<String, Object> row = new HashMap<>(option);
                row.put("type", SelectOptionView.class);
                // For example, with selection "kg" and options valued "kg" and "lb", only the
                // first row is marked. An Integer 5 never matches the string "5", and an option
                // without a value is never marked.
                row.put("selected", option.get("value") != null && option.get("value").equals(selection));
                rows.add(row);
            }

            Map<String, Object> section = new HashMap<>();
            section.put("rows", rows);
            // Each run replaces sections with a new list holding one section that contains every
            // row.
            sections = new ArrayList<>();
            sections.add(section);

            notifyDataSetChanged();
        }
    }
}
