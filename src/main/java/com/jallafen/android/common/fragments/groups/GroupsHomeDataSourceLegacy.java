/*
 * Loads the group list, keeps it sorted by trimmed name without regard to case, and rebuilds a
 * two-section list model whenever the data or the search query changes. The constructor posts
 * requestData through a Handler with a 10 ms delay, so the first fetch starts after construction
 * returns. requestGroups keeps the inherited loading, loaded and failed state under
 * DATA_SOURCE_REQUEST_GROUPS and reports start, update and resolution to the delegate under
 * "groups". A successful response goes through processGroupsResponse, which stores a sorted copy
 * and calls generateViewModel; setQuery also calls generateViewModel. Row taps come back through
 * selected and go on to the selection delegate.
 */
package com.jallafen.android.common.fragments.groups;

import android.content.Context;
import android.os.Handler;

import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.models.Group;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.views.SectionHeaderView;
import com.jallafen.android.common.views.exercises.ExerciseHomeGroupCellView;
import com.jallafen.android.common.views.groups.GroupsGroupCellView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

/**
 * The groups home: a "my groups" button, then every group sorted by name, filtered by the search
 * query. The button selects ("pressed", "button", "mygroups"), a group ("view", "group", <id>).
 */
public class GroupsHomeDataSourceLegacy
        extends LegacyScreenDataSourceAdapter
        implements LegacyScreenDataSourceAdapter.SelectionDelegate {

    /**
     * Key for this source's single request in the inherited loading, loaded and failed state.
     */
    private static final int DATA_SOURCE_REQUEST_GROUPS = 1;

    /**
     * Sorted copy of the last successful response; null before the first success, which is why
     * canShowData checks it before generateViewModelDebounced iterates it.
     */
    private List<Group> groups;
    /**
     * Lower-cased, trimmed search text; the empty string matches every name because contains("")
     * is true.
     */
    private String query = "";

    public GroupsHomeDataSourceLegacy(Context context, ScreenDataSourceDelegate delegate, SelectionDelegate selectionDelegate) {
        super(context, delegate, selectionDelegate);

        // request data once the fragment has set this adapter on its list
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Runs on the Handler's looper; if a fetch is already in flight, requestGroups
                // returns at once.
                requestData();
            }
        }, 10);
    }

    public void setQuery(String query) {
        // Null becomes "", which shows every group; e.g. "  Run " becomes "run" and matches
        // "Morning Run". The model is rebuilt at once, but nothing is built until groups are
        // loaded.
        this.query = query == null ? "" : query.trim().toLowerCase();
        generateViewModel();
    }

    @Override
    public void requestData() {
        requestGroups();
    }

    private void requestGroups() {
        // A call made while the request is in flight is dropped, so repeated refreshes do not
        // start parallel fetches.
        if (isLoading(DATA_SOURCE_REQUEST_GROUPS)) return;
        setLoading(DATA_SOURCE_REQUEST_GROUPS);
        // Loaded and failed are reset, so only the loading state holds until this request settles.
        clearLoaded(DATA_SOURCE_REQUEST_GROUPS);
        clearFailed(DATA_SOURCE_REQUEST_GROUPS);
        notifyDelegateRequestStarted("groups");
        Group.index(apiParamsGroups(), Api.HTTPCachePolicy.PriorityCache)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object response) {
                        clearLoading(DATA_SOURCE_REQUEST_GROUPS);
                        setLoaded(DATA_SOURCE_REQUEST_GROUPS);
                        // The result is cast to a list of Group; processGroupsResponse copies and
                        // sorts it before the model is rebuilt.
                        processGroupsResponse((List<Group>) ((Api.ApiResponse) response).getResult());
                        notifyDelegateDataUpdated("groups");
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        // On failure groups keeps its previous value, so a list loaded earlier
                        // stays in the model.
                        clearLoading(DATA_SOURCE_REQUEST_GROUPS);
                        setFailed(DATA_SOURCE_REQUEST_GROUPS);
                    }
                }).always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object response, Object error) {
                        // Runs after done or fail, so every "groups" start notice is matched by a
                        // resolved notice.
                        notifyDelegateRequestResolved("groups");
                    }
                });
    }

    // API Handlers

    private void processGroupsResponse(List<Group> items) {
        // Sorting a copy leaves the response list untouched.
        List<Group> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<Group>() {
            @Override
            public int compare(Group group1, Group group2) {
                // Names are compared trimmed and without regard to case; e.g. "Alpha" and " beta"
                // compare as "alpha" and "beta", so Alpha comes first.
                return group1.getName().trim().compareToIgnoreCase(group2.getName().trim());
            }
        });
        this.groups = sorted;
        generateViewModel();
    }

    // View Model

    @Override
    protected void generateViewModelDebounced() {
        // Nothing is built while groups is null or empty, so an empty response produces no
        // sections here.
        if (!canShowData()) return;

        List<Map<String, Object>> sections = new ArrayList<>();

        // My groups
        Map<String, Object> myGroupsTap = new HashMap<>();
        // These three values are what selected later receives when this row is tapped.
        myGroupsTap.put("action", "pressed");
        myGroupsTap.put("type", "button");
        myGroupsTap.put("value", "mygroups");
        Map<String, Object> myGroupsRow = new HashMap<>();
        myGroupsRow.put("type", ExerciseHomeGroupCellView.class);
        myGroupsRow.put("text", Settings.getInstance().getI18n().format("My %{group.other}"));
        myGroupsRow.put("tap", myGroupsTap);
        List<Map<String, Object>> myGroupsRows = new ArrayList<>();
        myGroupsRows.add(myGroupsRow);
        Map<String, Object> myGroupsSection = new HashMap<>();
        myGroupsSection.put("rows", myGroupsRows);
        // The my-groups section has no header and is added first, ahead of the group list.
        sections.add(myGroupsSection);

        // All groups, as the query filters them
        List<Map<String, Object>> groupRows = new ArrayList<>();
        for (Group group : groups) {
            // Matching is a substring test on the lower-cased name; query "run" keeps "Morning
            // Run" and "Runners" and drops "Jog".
            if (!group.getName().toLowerCase().contains(query)) {
                continue;
            }
            Map<String, Object> tap = new HashMap<>();
            tap.put("action", "view");
            tap.put("type", "group");
            // The group id is passed as a string because tap values are strings.
            tap.put("value", String.valueOf(group.getGroupId()));
            Map<String, Object> row = new HashMap<>();
            row.put("type", GroupsGroupCellView.class);
            row.put("group", group);
            row.put("tap", tap);
            groupRows.add(row);
        }
        // When the query filters out every group, one header-styled row with the not-found text
        // takes their place, so the section is still shown.
        if (groupRows.isEmpty()) {
            Map<String, Object> row = new HashMap<>();
            row.put("type", SectionHeaderView.class);
            row.put("text", Settings.getInstance().getI18n().format("No %{group.other} Found"));
            groupRows.add(row);
        }
        Map<String, Object> header = new HashMap<>();
        header.put("type", SectionHeaderView.class);
        header.put("text", Settings.getInstance().getI18n().format("All %{group.other}"));
        Map<String, Object> groupsSection = new HashMap<>();
        groupsSection.put("header", header);
        groupsSection.put("rows", groupRows);
        sections.add(groupsSection);

        // The whole list is swapped in before notifying, so the adapter never sees a half-built
        // model.
        this.sections = sections;
        notifyDataSetChanged();
    }

    // Can show data?

    @Override
    public Boolean canShowData() {
        // A null list and an empty list both count as nothing to show.
        return groups != null && groups.size() > 0;
    }

    // Selection Delegate

    @Override
    public void selected(String action, String type, String value) {
        // Taps go on unchanged to the host's selection delegate.
        notifySelectionDelegate(action, type, value);
    }

    // Params

    public static Map<String, Object> apiParamsGroups() {
        // Query for the groups index; fetch_all is sent as the string "true".
        Map<String, Object> params = new HashMap<>();
        params.put("fetch_all", "true");
        return params;
    }
}
