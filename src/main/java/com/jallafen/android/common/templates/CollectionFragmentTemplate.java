/*
 * Shows a vertical list screen whose inner data source fetches events for a window around one
 * month and rebuilds its sections once they arrive. On view creation the fragment builds a new
 * data source, or reattaches an existing one that already holds events. The data source tracks its
 * single events request through loading, loaded and failed flags. It tells its delegate when the
 * request starts, when data has updated and when the request resolves, and it stores the result
 * before regenerating its view model.
 */
package com.jallafen.android.common.templates;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallafen.android.common.adapters.CollectionDataSource;
import com.jallafen.android.common.fragments.CollectionFragment;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.interfaces.ScreenDataSourceDelegate;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.services.Api;

import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class CollectionFragmentTemplate extends CollectionFragment {
    private static final String TAG = "CollectionFragmentTemplate";

    /**
     * Month the data source is built around. It is set to the current month only when a new data
     * source is needed, then handed to that data source's constructor.
     */
    private YearMonth yearMonth;

    public CollectionFragmentTemplate() {
        fragmentLayout = com.jallafen.android.common.R.layout.fragment_collection_template;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A data source with no events yet is replaced rather than reused, and the month resets to
        // now. One that already holds events is kept, so only its RecyclerView is swapped for the
        // newly created listView before redrawing.
        if (getDataSource() == null || !getDataSource().canShowData()) {
            yearMonth = YearMonth.now();
            initDataSource();
        } else {
            getDataSource().setCollectionView(listView);
            updateMainUi();
        }
    }

    @Override
    public void handleMessage(String name, Object data) {
        super.handleMessage(name, data);
    }

    @Override
    public void updateMainUi() {
        super.updateMainUi();

        if (getDataSource().canShowData()) {

        } else {

        }
    }

    protected void initDataSource() {
        // Passes this fragment as both the screen delegate and the message delegate, and hands
        // over the fragment's yearMonth, so yearMonth must be set before this is called.
        setDataSource(new CollectionDataSourceTemplate(listView, this, this, yearMonth));
    }

    @Override
    public CollectionDataSourceTemplate getDataSource() {
        return (CollectionDataSourceTemplate) super.getDataSource();
    }

    public class CollectionDataSourceTemplate extends CollectionDataSource implements MessageDelegate {
        /**
         * Key for the loading, loaded and failed flags of the one events request.
         */
        private static final int REQUEST_EVENTS = 1;

        private YearMonth yearMonth;
        private List<Event> events;

        public CollectionDataSourceTemplate(RecyclerView listView, ScreenDataSourceDelegate dataSourceDelegate, MessageDelegate messageDelegate, YearMonth yearMonth) {
            super(listView, dataSourceDelegate, messageDelegate);

            this.yearMonth = yearMonth;

            // events is still null here, so canShowData is false during this first
            // synchronization.
            synchronizeViewModel();
        }

        @Override
        protected void configureCollectionLayout() {
            Context context = this.collectionView.getContext();
            // Vertical and not reversed, starting at the top item.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            layoutManager.scrollToPosition(0);
            this.collectionView.setLayoutManager(layoutManager);
        }

        @Override
        public void requestData() {
            requestEvents();
        }

        private void requestEvents() {
            // Drops a call made while a request is in flight, so at most one events request runs
            // at a time.
            if (isLoading(REQUEST_EVENTS)) {
                return;
            }

            setLoading(REQUEST_EVENTS);
            // Loaded and failed are reset so the previous outcome does not linger while the new
            // request runs.
            clearLoaded(REQUEST_EVENTS);
            clearFailed(REQUEST_EVENTS);

            notifyDelegateRequestStarted("events");

            // Fetch from one month before to two months after the current month
            LocalDateTime startDate = this.yearMonth.minusMonths(1).atDay(1).atStartOfDay();
            // For a yearMonth of May, start is midnight on April 1 and end is midnight on July 1,
            // spanning April, May and June.
            LocalDateTime endDate = this.yearMonth.plusMonths(2).atDay(1).atStartOfDay();

            Map<String, Object> queryParams = new HashMap<String, Object>() {{
                // Both bounds are read as UTC wall times and sent as Unix epoch seconds.
                put("start", startDate.atZone(ZoneId.of("UTC")).toInstant().getEpochSecond());
                put("end", endDate.atZone(ZoneId.of("UTC")).toInstant().getEpochSecond());
                put("affinity", "summary,logger,webview");
            }};

            Event.index(queryParams, Api.HTTPCachePolicy.PriorityFresh)
                    .done(new DoneCallback() {
                        @Override
                        public void onDone(Object result) {
                            // Loading is cleared before loaded is set, so the isLoading guard
                            // admits the next request.
                            clearLoading(REQUEST_EVENTS);
                            setLoaded(REQUEST_EVENTS);

                            Api.ApiResponse response = (Api.ApiResponse) result;
                            // The response result must be a List of Event; any other type throws
                            // ClassCastException here.
                            processEventsResponse((List<Event>) response.getResult());

                            notifyDelegateDataUpdated("events");
                        }
                    })
                    .fail(new FailCallback() {
                        @Override
                        public void onFail(Object result) {
                            clearLoading(REQUEST_EVENTS);
                            setFailed(REQUEST_EVENTS);
                        }
                    })
                    .always(new AlwaysCallback() {
                        @Override
                        public void onAlways(Promise.State state, Object resolved, Object rejected) {
                            // Runs after either done or fail, so each request ends with one
                            // resolved notification.
                            notifyDelegateRequestResolved("events");
                        }
                    });
        }

        private void processEventsResponse(List<Event> result) {
            // Replaces any earlier list outright; an empty list makes canShowData false.
            this.events = result;
            synchronizeViewModel();
        }

        @Override
        public Boolean canShowData() {
            // A null list before the first response and an empty response both count as nothing to
            // show.
            if (this.events == null || this.events.size() <= 0) {
                return false;
            }

            return true;
        }

        @Override
        public void generateViewModel() {
            // With no events, the existing sections are left as they were.
            if (!canShowData()) {
                return;
            }

            // Sections start empty on each regeneration before the base class runs.
            sections = new ArrayList<>();

            super.generateViewModel();
        }
    }
}
