/*
 * Lets a user pick a client and then opens the workout selector for that client on the date given
 * in the fragment's arguments. The fragment creates an inner data-source adapter, and that adapter
 * fetches the full client list, keeps all clients and a search-filtered copy, and builds a list of
 * section maps. The fragment is passed as both delegates and passes search text down through
 * setQuery. When a row is tapped, the tapped client is saved to a persisted list of up to five
 * recent IDs and the workout screen is pushed. The recent list feeds the "Recent Clients" section
 * of the unfiltered view.
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.LegacyContentFragment;
import com.jallafen.android.common.models.Client;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.utils.StaticPrefs;
import com.jallafen.android.common.views.SectionHeaderView;
import com.jallafen.android.common.views.workouts.ClientSelectorClientCellView;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.time.LocalDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ClientSelectorFragmentLegacy extends LegacyContentFragment {

    private static final String TAG = "ClientSelectorFragment";

    @PIView
    private StickyListHeadersListView listView;

    /**
     * Required argument; only its day part is used, to build the date handed on to the workout
     * selector.
     */
    @PIArg(required = true)
    private DateTime date;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the base onCreate runs, so it is already in effect during that call.
        setLoadArgs(true);

        super.onCreate(savedInstanceState);

        setShowSearch(true);

        mLayout = R.layout.fragment_workouts;
        mTitle = Settings.getInstance().getI18n().format("Select Client");
        mSearchHint = Settings.getInstance().getI18n().format("Search Clients");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyTextView.setText(Settings.getInstance().getI18n().format("No Clients Found"));

        // An adapter that already holds clients is reattached and the UI refreshed, with no new
        // request. Otherwise a fresh adapter is built, and it starts its own load.
        if (adapter != null && adapter.canShowData()) {
            listView.setAdapter(adapter);
            updateMainUi();
        } else {
            initDataSource();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the bottom bar stays hidden even after returning from a pushed
        // screen.
        getMainActivity().hideBottomBar();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Menu item clicks are wired only while the drawer is closed.
        if (!getMainActivity().isDrawerOpen()) {
            PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
        }
    }

    // ----
    //region Search
    // ----

    @Override
    protected void onQuery(String query) {
        super.onQuery(query);

        // Before clients have loaded the query is ignored here, and when the response arrives
        // processClientsResponse resets the query to empty anyway.
        if (adapter != null && adapter.canShowData()) {
            ((ClientSelectorDataSourceLegacy) adapter).setQuery(query);
        }
    }

    @Override
    protected void onSearchAction(boolean isSearchOpen) {
        // Only closing the search rebuilds the menu; opening it leaves the menu alone.
        if (!isSearchOpen) {
            supportInvalidateOptionsMenu();
        }
    }

    protected void updateMainUi() {
        super.updateMainUi();

        if (adapter != null && adapter.canShowData()) {
            updateSearchUi();
        }
    }

    private void updateSearchUi() {
        mSearchHint = Settings.getInstance().getI18n().format("Search Clients");
        // The menu is invalidated only when the search field is not expanded, so an open search
        // view is not rebuilt under the user.
        if (searchMenuItem == null || !searchMenuItem.isActionViewExpanded()) supportInvalidateOptionsMenu();
    }

    //endregion

    @Override
    public void selected(String action, String type, String value) {
        // These three strings match the "tap" maps built for every client row, where value is the
        // client's user ID as text, e.g. "42" gives userId 42L.
        if (action.equals("log") && type.equals("workout")) {
            Long userId = Long.parseLong(value);
            ((ClientSelectorDataSourceLegacy) adapter).addToRecentClients(userId);

            Bundle bundle = new Bundle();
            // The workout screen is opened for the date argument this fragment was given.
            bundle.putSerializable("date", DateUtils.toLocalDate(date.toLocalDate()));
            bundle.putSerializable("userId", userId);
            Fragment fragment = new WorkoutSelectorFragment();
            fragment.setArguments(bundle);
            getMainActivity().pushFragment(fragment);
        } else {
            super.selected(action, type, value);
        }
    }

    // ----
    //region Data
    // ----

    protected void initDataSource() {
        // The fragment is both the data-source delegate and the selection delegate, which is how
        // row taps come back to selected().
        adapter = new ClientSelectorDataSourceLegacy(listView.getContext(), this, this);
        listView.setAdapter(adapter);
    }

    private class ClientSelectorDataSourceLegacy extends LegacyScreenDataSourceAdapter implements StickyListHeadersAdapter, LegacyScreenDataSourceAdapter.SelectionDelegate {

        private static final String RECENT_CLIENT_IDS_KEY = "RECENT_CLIENT_IDS_KEY";

        private static final int REQUEST_CLIENTS = 1;


        // ----
        //region Setup
        // ----

        public ClientSelectorDataSourceLegacy(Context context, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate) {
            super(context, dataSourceDelegate, selectionDelegate);

            Runnable refreshTask = new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            };

            // The request is posted to the Handler 10 ms later rather than run in the constructor,
            // so it starts only after construction and after initDataSource has attached the
            // adapter to the list.
            new Handler().postDelayed(refreshTask, 10);
        }

        //endregion

        // ----
        //region Search
        // ----

        private String query;

        public void setQuery(final String query) {
            this.query = query;

            // An empty query restores the full list in server order. Any other query keeps clients
            // whose display name contains it, ignoring case, and skips clients with no name.
            if (StringUtils.stringNullOrEmpty(query)) {
                filteredClients = new ArrayList<>(allClients);
            } else {
                Collection<Client> clients = Collections2.filter(allClients, new Predicate<Client>() {
                    @Override
                    public boolean apply(Client input) {
                        return input.displayName() != null && input.displayName().toLowerCase().contains(query.toLowerCase());
                    }
                });

                filteredClients = new ArrayList<>(clients);
                // Shortest names come first, so closer matches tend to lead. For example, "an"
                // matches "Ann" (3) and "Joanna Lee" (10), and Ann is listed first.
                // Collections.sort is stable, so names of equal length keep their server order.
                Collections.sort(filteredClients, new NameLengthComparator());
            }

            generateViewModel();
        }

        class NameLengthComparator implements Comparator<Client> {
            public int compare(Client s1, Client s2) {
                // Trimmed length is compared, so surrounding spaces don't change the order. This
                // comparator is only used on the filtered list, where null names have already been
                // removed.
                String name1 = s1.displayName().trim();
                String name2 = s2.displayName().trim();

                return new Integer(name1.length()).compareTo(new Integer(name2.length()));
            }
        }

        //endregion

        // ----
        //region Requests
        // ----

        @Override
        public void requestData() {
            requestClients();
        }

        private void requestClients() {
            // A request already in flight makes this a no-op, so repeated refreshes don't stack
            // calls.
            if (isLoading(REQUEST_CLIENTS)) {
                return;
            }

            Map<String, Object> params = new HashMap<>();
            params.put("fetch_all", "true");

            // The loading, loaded and failed flags for this request are reset together, so they
            // reflect only the latest attempt.
            setLoading(REQUEST_CLIENTS);
            clearLoaded(REQUEST_CLIENTS);
            clearFailed(REQUEST_CLIENTS);

            this.notifyDelegateRequestStarted("clients");

            Client.index(params, Api.HTTPCachePolicy.PriorityCache)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object result) {
                        clearLoading(REQUEST_CLIENTS);
                        setLoaded(REQUEST_CLIENTS);

                        Api.ApiResponse response = (Api.ApiResponse) result;
                        // The response result is cast straight to a list of Client.
                        processClientsResponse((List<Client>) response.getResult());

                        notifyDelegateDataUpdated("clients");
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object rejection) {
                        clearLoading(REQUEST_CLIENTS);
                        setFailed(REQUEST_CLIENTS);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object resolved, Object rejection) {
                        // Runs after either done or fail, so the delegate always gets a resolved
                        // notice for every started request.
                        ClientSelectorDataSourceLegacy.this.notifyDelegateRequestResolved("clients");
                    }
                });
        }

        private void processClientsResponse(List<Client> clients) {
            // Replacing the list and calling setQuery("") drops any earlier filter and rebuilds
            // the view model from the new data.
            this.allClients = clients;
            this.setQuery("");
        }

        private List<Client> allClients;
        private List<Client> filteredClients;

        //endregion

        // ----
        //region ViewModel Generation
        // ----

        @Override
        protected void generateViewModelDebounced() {
            // Without any loaded clients no sections are built and the adapter is not notified.
            if (!canShowData()) {
                return;
            }

            if (StringUtils.stringNullOrEmpty(query)) {
                generateViewModelClientsHome();
            } else {
                generateViewModelClientSearch();
            }

            notifyDataSetChanged();
        }

        private void generateViewModelClientsHome() {
            sections = new ArrayList<>();

            // The map by user ID lets stored recent IDs be turned back into Client objects. IDs
            // with no loaded client, such as a removed client, are simply skipped.
            final Map<Long, Client> clientsMap = new HashMap<>();

            for (Client client : allClients) {
                clientsMap.put(client.getUserId(), client);
            }

            // recents
            final List<Client> rawRecentClients = new ArrayList<>();
            for (Long recentId : recentClients()) {
                Client client = clientsMap.get(recentId);

                if (client != null) {
                    rawRecentClients.add(client);
                }
            }

            // The Recent Clients section appears only if at least one stored ID matched, and its
            // rows follow recency order. The All Clients section below it lists every client again
            // in server order.
            if (rawRecentClients.size() > 0) {
                List<Map> recentClientRows = new ArrayList<>();

                for (final Client client : rawRecentClients) {

                    Map recentClientRow = new HashMap<String, Object>() {{
                        put("type", ClientSelectorClientCellView.class);
                        put("client", client);

                        put("tap", new HashMap<String, String>() {{
                            put("action", "log");
                            put("type", "workout");
                            put("value", client.getUserId() + "");
                        }});
                    }};

                    recentClientRows.add(recentClientRow);
                }

                Map recentSection = new HashMap<String, Object>() {{
                    put("header", new HashMap<String, Object>() {{
                        put("type", SectionHeaderView.class);
                        put("text", "Recent Clients");
                    }});

                    put("rows", recentClientRows);
                }};

                sections.add(recentSection);

            } // end recents

            // clients
            List<Map> rows = new ArrayList<>();

            for (final Client client : allClients) {

                    Map clientRow = new HashMap<String, Object>() {{
                        put("type", ClientSelectorClientCellView.class);
                        put("client", client);

                        put("tap", new HashMap<String, String>() {{
                            put("action", "log");
                            put("type", "workout");
                            put("value", client.getUserId() + "");
                        }});
                    }};

                rows.add(clientRow);
            }

            Map section = new HashMap<String, Object>() {{
                put("header", new HashMap<String, Object>() {{
                    put("type", SectionHeaderView.class);
                    put("text", "All Clients");
                }});

                put("rows", rows);
            }};

            sections.add(section);
        }

        private void generateViewModelClientSearch() {
            sections = new ArrayList<>();

            // clients
            List<Map> clientRows = new ArrayList<>();

            for (final Client client : filteredClients) {

                Map clientRow = new HashMap<String, Object>() {{
                    put("type", ClientSelectorClientCellView.class);
                    put("client", client);

                    put("tap", new HashMap<String, String>() {{
                        put("action", "log");
                        put("type", "workout");
                        put("value", client.getUserId() + "");
                    }});
                }};

                clientRows.add(clientRow);
            }

            // Search results form a single section with no header.
            Map section = new HashMap<String, Object>() {{
                put("rows", clientRows);
            }};

            sections.add(section);
        }

        @Override
        public Boolean canShowData() {
            // An empty list counts the same as not loaded, so a response with zero clients shows
            // no sections.
            return allClients != null && allClients.size() > 0;
        }

        //endregion

        // ----
        //region Persistence Helpers
        // ----

        void addToRecentClients(Long userId) {
            List<Long> recentClients = recentClients();
            // userId is a Long, so remove(Object) deletes by value rather than by index, and a
            // repeat visit moves the ID to the front instead of duplicating it.
            recentClients.remove(userId);
            recentClients.add(0, userId);

            // Keeps only the five most recent IDs. For example, adding 8 to [3,7,9,4,2] gives
            // [8,3,7,9,4,2], and trimming the tail leaves [8,3,7,9,4].
            while (recentClients.size() > 5) {
                recentClients.remove(recentClients.size() - 1);
            }

            String json = JSON.toJSONString(recentClients, SerializerFeature.WriteMapNullValue);

            StaticPrefs.putString(RECENT_CLIENT_IDS_KEY, json);
        }

        private List<Long> recentClients() {
            // With nothing stored yet, "[]" yields an empty list.
            String json = StaticPrefs.getString(RECENT_CLIENT_IDS_KEY, "[]");

            List<Long> recentClients = new ArrayList<>();

            // The stored JSON array is read back as Integer values and widened to Long, so the IDs
            // compare equal to client user IDs in the map lookup and in remove.
            for (Integer integerId : ((List<Integer>) JSON.parse(json))) {
                recentClients.add(new Long(integerId.intValue()));
            }

            return recentClients;
        }

        //endregion
    }

    //endregion

}
