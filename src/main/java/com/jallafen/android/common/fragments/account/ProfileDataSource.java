/*
 * Builds the profile screen's list model. It fetches one user by id and, once that user is
 * present, turns the profile menu from Settings into a single section of cell maps that ends with
 * a log out row. requestData loads the menu and starts the user request. The request's done
 * callback stores the user and re-syncs the view model, and generateViewModel returns early until
 * a user exists. Each row carries a message name from Messages, so the hosting message delegate
 * can react to taps.
 */
package com.jallafen.android.common.fragments.account;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.adapters.CollectionDataSource;
import com.jallafen.android.common.fragments.account.views.ProfileMenuItemCellView;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.interfaces.ScreenDataSourceDelegate;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class ProfileDataSource extends CollectionDataSource implements MessageDelegate {
    /**
     * Id passed to User.show; it is fixed at construction.
     */
    private Long userId;
    /**
     * Menu entries as JSON objects, each expected to carry a name. requestData sets this before
     * the user request, so it is in place once the user arrives.
     */
    private List<JSONObject> menu;
    private User user;

    /**
     * Key for the loading, loaded and failed flags of the user request.
     */
    private static final int REQUEST_USER = 1;

    /**
     * The names of these constants are the message strings stored on rows and matched by the
     * fragment.
     */
    enum Messages {
        logOut,
        showMenuItem
    }

    public ProfileDataSource(RecyclerView collectionView, ScreenDataSourceDelegate delegate, MessageDelegate messageDelegate, Long userId) {
        super(collectionView, delegate, messageDelegate);
        this.userId = userId;
        // Runs before any user is loaded, so generateViewModel produces nothing yet; rows only
        // appear after requestData.
        synchronizeViewModel();
    }

    @Override
    protected void configureCollectionLayout() {
        Context context = this.collectionView.getContext();
        LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        llm.scrollToPosition(0);
        this.collectionView.setLayoutManager(llm);
    }

    public User getUser() {
        return this.user;
    }

    @Override
    public void requestData() {
        menu = Settings.getInstance().getProfileMenu();
        this.requestUser();
    }

    private void requestUser() {
        // Ignores a repeat call while the previous request is still in flight, so only one user
        // fetch runs at a time.
        if (isLoading(REQUEST_USER)) {
            return;
        }
        this.setLoading(REQUEST_USER);
        // Resets the previous outcome, so a retry starts with neither the loaded nor the failed
        // flag set.
        this.clearLoaded(REQUEST_USER);
        this.clearFailed(REQUEST_USER);

        notifyDelegateRequestStarted("user");
        // The always callback fires after either done or fail, so every started request is
        // reported as resolved.
        User.show(userId, null, Api.HTTPCachePolicy.PriorityFresh)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object o) {
                        clearLoading(REQUEST_USER);
                        setLoaded(REQUEST_USER);
                        // The result is expected to be an ApiResponse whose result is a User; any
                        // other type throws ClassCastException here.
                        Api.ApiResponse response = (Api.ApiResponse)o;

                        processUserResponse((User)response.getResult());
                        notifyDelegateDataUpdated("user");
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object o) {
                        clearLoading(REQUEST_USER);
                        setFailed(REQUEST_USER);
                    }
                }).always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object o, Object o1) {
                        notifyDelegateRequestResolved("user");
                    }
                });
    }

    private void processUserResponse(User user) {
        this.user = user;
        synchronizeViewModel();
    }

    @Override
    public Boolean canShowData() {
        return user != null;
    }

    @Override
    public void generateViewModel() {
        // Until a user is loaded there are no sections, which also keeps menu from being read
        // before requestData sets it.
        if (!canShowData()) {
            return;
        }

        this.sections = new ArrayList<>();
        List rows = new ArrayList<>();

        // Each menu entry becomes one row. For example, three entries give rows 0 to 2, with the
        // log out row at index 3.
        for (JSONObject item : menu) {
            HashMap cellData = new HashMap();
            cellData.put("type", ProfileMenuItemCellView.class);
            cellData.put("message", Messages.showMenuItem.name());
            // The whole JSON entry rides along as payload, so the tap handler can read its url.
            cellData.put("payload", item);
            cellData.put("text", item.get("name"));

            rows.add(cellData);
        }

        // Log out row is always last
        HashMap logOutData = new HashMap();
        logOutData.put("type", ProfileMenuItemCellView.class);
        logOutData.put("message", Messages.logOut.name());
        // This row has no payload; the logOut message alone is enough for the handler.
        logOutData.put("text", "Log Out");

        rows.add(logOutData);

        // A local HashMap subclass whose initializer puts the rows list under "rows"; the screen
        // has exactly one section.
        class Section extends HashMap {{
            put("rows", rows);
        }}
        this.sections.add(new Section());
        super.generateViewModel();
    }

}
