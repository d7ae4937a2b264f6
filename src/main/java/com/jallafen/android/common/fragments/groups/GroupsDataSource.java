/*
 * Supplies the rows for a vertical list of groups by fetching them from the API, keeping the full
 * list, and deriving a case-insensitive filtered, name-sorted subset for the current search text.
 * A successful fetch flows through processGroupsResponse into setQuery, which refilters, sorts and
 * resynchronizes the view model, and generateViewModel turns filteredGroups into a single section
 * of row maps. Loading, loaded and failed flags keyed by REQUEST_GROUPS track the one request and
 * are reported to the delegate.
 */
package com.jallafen.android.common.fragments.groups;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallafen.android.common.adapters.CollectionDataSource;
import com.jallafen.android.common.fragments.groups.views.GroupsEmptyCellView;
import com.jallafen.android.common.fragments.groups.views.GroupsGroupCellView;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.interfaces.ScreenDataSourceDelegate;
import com.jallafen.android.common.models.Group;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.lorretor.android.util.StringUtils;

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

public class GroupsDataSource extends CollectionDataSource implements MessageDelegate {

  /**
   * Key for the base class's loading, loaded and failed flags, and the only request this source
   * issues.
   */
  private static final int REQUEST_GROUPS = 1;

  /* Instance */
  private List<Group> allGroups = new ArrayList<>();
  /**
   * When the query is empty this is the same list object as allGroups, so sorting it also reorders
   * allGroups in place.
   */
  private List<Group> filteredGroups = new ArrayList<>();
  /**
   * Held sanitized, trimmed and lowercased; an empty value means no filtering.
   */
  private String query = "";
  private Long userId;

  /* Lifecycle */

  public GroupsDataSource(RecyclerView listView,
                          ScreenDataSourceDelegate dataSourceDelegate,
                          MessageDelegate messageDelegate,
                          Long userId) {
    super(listView, dataSourceDelegate, messageDelegate);

    this.userId = userId;

    // allGroups is still empty here, so canShowData reports false until a fetch succeeds.
    synchronizeViewModel();
  }

  /* CollectionView Lifecycle */

  @Override
  protected void configureCollectionLayout() {
    Context context = this.collectionView.getContext();

    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    layoutManager.scrollToPosition(0);
    this.collectionView.setLayoutManager(layoutManager);
  }

  /* Accessors */

  public List<Group> getFilteredGroups() {
    return filteredGroups;
  }

  /* Control Flow */

  public void setQuery(String query) {
    // For example "  Design " becomes "design", which then matches by substring in the loop below.
    this.query = StringUtils.stringSanitize(query).trim().toLowerCase();

    /* Filter Results */

    if (StringUtils.stringNullOrEmpty(this.query)) {
      // Aliases the full list rather than copying it, so no extra list is built for an empty
      // query.
      this.filteredGroups = allGroups;
    } else {
      this.filteredGroups = new ArrayList<>();

      for (Group group : allGroups) {
        // Case-insensitive substring match: query "team" keeps "Design Team" and "Teams".
        if (group.getName().toLowerCase().contains(this.query)) {
          this.filteredGroups.add(group);
        }
      }
    }

    /* Sort Results */

    Collections.sort(this.filteredGroups, new Comparator<Group>() {
      @Override
      public int compare(Group group1, Group group2) {
        // Sorting trims names before comparing, unlike the filter, so leading spaces do not push a
        // name to the top.
        return group1.getName().trim().toLowerCase().compareTo(group2.getName().trim().toLowerCase());
      }
    });

    synchronizeViewModel();
  }

  /* Data Source */

  @Override
  public void requestData() {
    this.requestGroups();
  }

  private void requestGroups() {
    // Skips the call while a fetch is in flight, so repeated requestData calls start no duplicate
    // request.
    if (this.isLoading(REQUEST_GROUPS)) {
      return;
    }

    this.setLoading(REQUEST_GROUPS);
    // Clears earlier outcome flags so loaded or failed reflects only this request.
    this.clearLoaded(REQUEST_GROUPS);
    this.clearFailed(REQUEST_GROUPS);

    this.notifyDelegateRequestStarted("groups");

    Group.index(GroupsDataSource.apiParamsGroups(), Api.HTTPCachePolicy.PriorityCache)
      .done(new DoneCallback() {
        @Override
        public void onDone(Object result) {

          GroupsDataSource.this.clearLoading(REQUEST_GROUPS);
          GroupsDataSource.this.setLoaded(REQUEST_GROUPS);

          Api.ApiResponse response = (Api.ApiResponse) result;

          // Unchecked cast: the response result is assumed to be a list of groups.
          GroupsDataSource.this.processGroupsResponse((List<Group>) response.getResult());
          GroupsDataSource.this.notifyDelegateDataUpdated("groups");
        }
      })
      .fail(new FailCallback() {
        @Override
        public void onFail(Object result) {
          // allGroups is left unchanged on failure, so any previously loaded list stays visible.
          GroupsDataSource.this.clearLoading(REQUEST_GROUPS);
          GroupsDataSource.this.setFailed(REQUEST_GROUPS);
        }
      })
      .always(new AlwaysCallback() {
        @Override
        public void onAlways(Promise.State state, Object resolved, Object rejected) {
          // Runs after either done or fail, so the delegate always gets a resolved call paired
          // with the started call.
          GroupsDataSource.this.notifyDelegateRequestResolved("groups");
        }
      });
  }

  private void processGroupsResponse(List<Group> groups) {
    this.allGroups = groups;

    // Resets any active search, so fresh data is shown unfiltered and sorted.
    this.setQuery("");
  }

  /* View Model */

  @Override
  public Boolean canShowData() {
    // Guards against a null list as well as an empty one, since processGroupsResponse stores
    // whatever the response holds.
    return this.allGroups != null &&
           this.allGroups.size() > 0;
  }

  @Override
  public void generateViewModel() {
    // Without data, sections keep their previous contents and the base generation step is not run.
    if (!canShowData()) {
      return;
    }

    /* Groups Section */

    List<Map<String, Object>> rows = new ArrayList<>();

    for (final Group group : this.filteredGroups) {
      Map<String, Object> row = new HashMap<String, Object>() {
        {
          put("type", GroupsGroupCellView.class);
          // The row carries the showGroup message name with the group as payload; the group is
          // also stored under its own key for the cell view.
          put("message", Messages.showGroup.name());
          put("payload", group);

          put("group", group);
        }
      };

      rows.add(row);
    }

    // The empty-result cell appears only for a non-empty query that matched nothing; with no
    // query, rows cannot be empty because canShowData already passed.
    if (StringUtils.stringNotNullOrEmpty(this.query) && rows.size() < 1) {
      Map<String, Object> row = new HashMap<String, Object>() {
        {
          put("type", GroupsEmptyCellView.class);
          put("text", Settings.getInstance().getI18n().format("No %{group.other} Found"));
        }
      };

      rows.add(row);
    }

    // Sections are rebuilt from scratch on every pass, always as one section.
    this.sections = new ArrayList<>();

    Map<String, Object> section = new HashMap<String, Object>() {
      {
        put("rows", rows);
      }
    };

    this.sections.add(section);

    /* Super */

    super.generateViewModel();
  }

  /* API */

  static public Map<String, Object> apiParamsGroups() {
    return new HashMap<String, Object>() {
      {
        // Both flags are sent as the string "true", not a boolean.
        put("fetch_all", "true");
        put("for_user", "true");
      }
    };
  }

  /* Messages */

  enum Messages {
    showGroup; 
  };

}
