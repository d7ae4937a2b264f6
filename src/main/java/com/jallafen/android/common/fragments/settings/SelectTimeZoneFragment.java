/*
 * Lists time zones with a search box, starting from the zone passed in as an argument, and hands
 * the chosen zone back when the user leaves. Each query builds a filtered adapter from the full
 * one, carrying the current selection over. On back, the selection is read from whichever adapter
 * is showing and returned through popFragment under the message name "setTimezone".
 */
package com.jallafen.android.common.fragments.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.settings.TimeZoneAdapter;
import com.jallafen.android.common.fragments.AppFragment;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class SelectTimeZoneFragment extends AppFragment {

    private static final String TAG = "SelectTimeZoneFragment";

    @PIArg
    private String mSelectedZone;

    private TimeZoneAdapter mAdapter;

    public SelectTimeZoneFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place when the base onCreate runs.
        setLoadArgs(true);
        super.onCreate(savedInstanceState);
        mTitle = getString(R.string.select_time_zone);
        mLayout = R.layout.fragment_listview;
        setShowSearch(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                onQuery(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                onQuery(query);
                return false;
            }

            // Copies the selection from the adapter now showing, which may be an earlier filtered
            // one, into the full adapter before filtering, so a pick survives a new query; the new
            // adapter also becomes the click listener.
            protected void onQuery(String query) {
                mAdapter.setSelected(((TimeZoneAdapter) listView.getAdapter()).getSelected());
                TimeZoneAdapter adapter = mAdapter.filter(query);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(adapter);
            }
        });

        PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
    }

    @PIView
    private ListView listView;

    @PIMethod
    private void setupListView(ListView listView) {
        mAdapter = new TimeZoneAdapter(mSelectedZone);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mAdapter);
    }


    @Override
    public boolean onBackPressed() {
        // If the base class takes the back press, no zone is returned.
        if (super.onBackPressed()) return true;

        TimeZoneAdapter adapter = (TimeZoneAdapter) listView.getAdapter();
        String selected = adapter.getSelected();

        // SettingsFragment.handleMessage looks for this message name and applies the zone.
        getMainActivity().popFragment("setTimezone", selected);

        // Returns true because this method has taken over navigation through popFragment.
        return true;
    }
}
