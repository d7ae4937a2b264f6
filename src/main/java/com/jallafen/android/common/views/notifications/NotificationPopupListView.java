/*
 * A translucent, full-width dialog that lists notifications with pull-to-refresh. setupUI inflates
 * the layout, wires a pull that asks the NotificationAdapter to refresh, and places the window
 * just under the status bar and a 48dp bar. setAdapter attaches the adapter and an observer. Both
 * of them switch between the list and the no-notifications text according to the adapter's count.
 */
package com.jallafen.android.common.views.notifications;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.NotificationAdapter;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.NullUtils;
import com.lorretor.android.util.ViewUtils;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class NotificationPopupListView extends Dialog {

    @PIView ListView listView;
    @PIView PullToRefreshLayout pullToRefresh;

    public NotificationPopupListView(Context context) {
        // Use a style which doesn't have a black title bar
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setupUI(context);
    }

    protected void setupUI(final Context context) {
        // With the dialog passed as the holder, inflation fills listView and pullToRefresh. The
        // returned root becomes the content view further down.
        RelativeLayout view = (RelativeLayout) PowerInflater.inflate(this, context, R.layout.view_notification_popup_list);
        // The context must be an Activity, because the cast throws otherwise and pull-to-refresh
        // and the display metrics both need it.
        final Activity activity = (Activity) context;

        // Make the list pull-to-refreshable
        ActionBarPullToRefresh.from(activity)
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {

                    @Override
                    public void onRefreshStarted(View view) {
                        // refresh the adapter
                        ((NotificationAdapter)listView.getAdapter()).refresh(new Runnable() {
                            @Override
                            public void run() {
                                // The refresh is marked complete only while both views are still
                                // non-null.
                                if (NullUtils.objectNotNull(pullToRefresh, listView)) {
                                    pullToRefresh.setRefreshComplete();

                                    ((Activity)context).invalidateOptionsMenu();
                                }
                            }
                        });
                    }
                })
                .setup(pullToRefresh);

        // Calculate the position for the dialog, below the status bar and a 48dp bar.
        int topPadding = DeviceInfo.getStatusBarHeight(context) + DeviceInfo.dip(48, context);

        // Get the screen height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Prep the dialog
        setContentView(view);
        // The height is the screen height minus the top offset. For example, with a 24px status
        // bar and 48dp at density 2 (96px), topPadding is 120, so a 1920px screen gives a 1800px
        // tall dialog.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, displayMetrics.heightPixels - topPadding);

        // Don't dim the background
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        // Moving the window down by the same topPadding keeps it from covering the status bar and
        // the 48dp bar.
        winParams.y = topPadding;
        getWindow().setAttributes(winParams);

        // Close when the user touches outside the view
        setCanceledOnTouchOutside(true);
    }

    /**
     * Keeps the list and the empty text in step with later data changes, using the same two checks
     * as setAdapter.
     */
    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            // The list is shown only when the count is above zero. The no-notifications text is
            // looked up through the decor view and shown only when the count is zero.
            ViewUtils.setViewVisibilityWithCondition(listView.getAdapter().getCount() > 0, listView);
            ViewUtils.setViewVisibilityWithCondition(getWindow().getDecorView(),
                    listView.getAdapter().getCount() == 0,
                    R.id.noNotificationsText);
        }
    };

    /**
     * The visibility is set here directly because the observer reacts only to changes that happen
     * after it is registered.
     */
    public void setAdapter(NotificationAdapter adapter) {
        // Set the visibility of the no notifications label
        ViewUtils.setViewVisibilityWithCondition(adapter.getCount() > 0, listView);
        ViewUtils.setViewVisibilityWithCondition(getWindow().getDecorView(),
                adapter.getCount() == 0,
                R.id.noNotificationsText);

        listView.setAdapter(adapter);
        adapter.registerDataSetObserver(mObserver);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

}
