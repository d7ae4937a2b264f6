/*
 * Keeps the dashboard's events per day and rebuilds the views below the header on each change of
 * data, perspective, selected date, wrapper view or saved workout. requestEvents fetches a
 * three-month window around visibleYearMonth and queues at most one follow-up while a fetch is in
 * flight. processEventsResponse merges the answer into days and calls render. render reuses the
 * header view when it is already first, hands it the day map and selected date, then adds cells
 * below it. The constructor must build both headers before setCollectionView, because that first
 * render needs them.
 */
package com.jallafen.android.common.fragments.dashboard;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSource;
import com.jallafen.android.common.fragments.dashboard.views.DashboardCarouselCellView;
import com.jallafen.android.common.fragments.dashboard.views.DashboardEmptyCellView;
import com.jallafen.android.common.fragments.dashboard.views.DashboardEventLargeCellView;
import com.jallafen.android.common.fragments.dashboard.views.DashboardEventSmallCellView;
import com.jallafen.android.common.fragments.dashboard.views.DashboardMonthHeaderView;
import com.jallafen.android.common.fragments.dashboard.views.DashboardSavedWorkoutCellView;
import com.jallafen.android.common.fragments.dashboard.views.DashboardSectionHeaderView;
import com.jallafen.android.common.fragments.dashboard.views.DashboardWeekHeaderView;
import com.jallafen.android.common.fragments.workouts.LogWorkoutDataSource;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.interfaces.ScreenDataSourceDelegate;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.ItemView;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The dashboard's data and views. It fills the fragment's wrapper view from the top: the calendar
 * header of the current perspective (a week strip with the selected day's stats, or a month grid),
 * the saved in-progress workout, the selected day's events in sections (plan workouts, extra
 * workouts, links; an empty-day cell when no plan workout is on the day) and the carousel of the
 * settings. Events come from GET calendar for the months around the visible one and are kept per
 * day, keyed like the headers key them: the epoch second of the day's start in UTC.
 */
public class DashboardDataSource extends ScreenDataSource {
    /**
     * Id of the events request in the base class's loading, loaded and failed state.
     */
    private static final int REQUEST_EVENTS = 1;

    /**
     * Value of the settings list style that picks large event cells; any other style, or no list
     * setting, gives small cells.
     */
    private static final int LIST_STYLE_LARGE = 1;

    /**
     * In render, month selects the month grid header; week, and a null perspective, select the
     * week header.
     */
    public enum CalendarPerspective {
        week,
        month
    }

    /**
     * The wrapper every view is added to; render does nothing while it is null.
     */
    private LinearLayout collectionView;
    private CalendarPerspective currentPerspective;

    private DashboardWeekHeaderView weekHeaderView;
    private DashboardMonthHeaderView monthHeaderView;

    /**
     * Null until set; with no selected date, render shows no day sections and the stats get an
     * empty id list.
     */
    private LocalDate selectedDate;
    /**
     * Starts at the current month, so setVisibleYearMonth with that month fetches nothing; the
     * first fetch comes from requestData.
     */
    private YearMonth visibleYearMonth = YearMonth.now();

    // Null until the first answer, so canShowData tells whether the days are known
    private Map<Long, DashboardDay> days;
    /**
     * Set when a fetch is asked for during another one; the ending callback, on success or
     * failure, then runs one more fetch for the current visibleYearMonth.
     */
    private boolean reloadWhenDone = false;

    /**
     * collectionView also supplies the Context for both headers, so it must not be null here, even
     * though render accepts a null wrapper later.
     */
    public DashboardDataSource(LinearLayout collectionView, ScreenDataSourceDelegate dataSourceDelegate, MessageDelegate messageDelegate, CalendarPerspective perspective) {
        super(dataSourceDelegate, messageDelegate);
        this.currentPerspective = perspective;

        // Both headers are kept: the fragment reads the week header's stats view in either
        // perspective.
        Context context = collectionView.getContext();
        weekHeaderView = new DashboardWeekHeaderView(context, this);
        monthHeaderView = new DashboardMonthHeaderView(context, this);

        // Runs last, because setCollectionView renders and render reads the perspective and both
        // headers.
        setCollectionView(collectionView);
    }

    // Loading

    @Override
    public void requestData() {
        requestEvents();
    }

    private void requestEvents() {
        // A request made while one is in flight runs once that one ends, so a reload after a move
        // or a scroll to another month is not lost.
        if (isLoading(REQUEST_EVENTS)) {
            reloadWhenDone = true;
            return;
        }

        // Cleared before the new fetch, so only requests made during this one trigger another.
        reloadWhenDone = false;
        setLoading(REQUEST_EVENTS);
        clearFailed(REQUEST_EVENTS);
        notifyDelegateRequestStarted("events");

        // Captured so the answer replaces the window it was asked for, even if visibleYearMonth
        // moves meanwhile. Example: a fetch for month M is in flight and the calendar moves to
        // M+1; the answer still fills M−1 to M+1, then the queued fetch covers M to M+2.
        final YearMonth requestedYearMonth = visibleYearMonth;
        Event.index(apiParamsEvents(requestedYearMonth), Api.HTTPCachePolicy.PriorityFresh)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object result) {
                        clearLoading(REQUEST_EVENTS);
                        setLoaded(REQUEST_EVENTS);

                        Api.ApiResponse response = (Api.ApiResponse) result;
                        // Renders before the delegate hears of the update, so the views already
                        // show the new days.
                        processEventsResponse(requestedYearMonth, (List<Event>) response.getResult());

                        notifyDelegateDataUpdated("events");
                        notifyDelegateRequestResolved("events");
                        if (reloadWhenDone) {
                            requestEvents();
                        }
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        // On failure, days stays as it was and no data update is sent.
                        clearLoading(REQUEST_EVENTS);
                        setFailed(REQUEST_EVENTS);

                        notifyDelegateRequestResolved("events");
                        if (reloadWhenDone) {
                            requestEvents();
                        }
                    }
                });
    }

    /**
     * The month before the given one to the month after it, as UTC midnights in epoch seconds.
     */
    private static Map<String, Object> apiParamsEvents(YearMonth yearMonth) {
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("start", windowStart(yearMonth));
        queryParams.put("end", windowEnd(yearMonth));
        queryParams.put("affinity", "summary,logger,webview");
        return queryParams;
    }

    /**
     * The first day of the month before, as a day key.
     */
    private static Long windowStart(YearMonth yearMonth) {
        return dayKey(yearMonth.minusMonths(1).atDay(1));
    }

    private static Long windowEnd(YearMonth yearMonth) {
        // Exclusive end, the first day two months on, so the window holds three whole months: for
        // M it runs from the first of M−1 up to, but not including, the first of M+2.
        return dayKey(yearMonth.plusMonths(2).atDay(1));
    }

    /**
     * The answer replaces the days of its window; days of other windows loaded before are kept.
     */
    private void processEventsResponse(YearMonth yearMonth, List<Event> events) {
        final Long start = windowStart(yearMonth);
        final Long end = windowEnd(yearMonth);
        // Builds a new map rather than changing days in place, so the map handed earlier to a
        // header is left as it was.
        Map<Long, DashboardDay> newDays = days == null ? new HashMap<Long, DashboardDay>() : new HashMap<>(days);
        // Days inside the window are dropped first, so a day whose events are gone from the answer
        // disappears instead of keeping stale events.
        newDays.keySet().removeIf(dayKey -> dayKey >= start && dayKey < end);
        for (Event event : events) {
            // Events of the same day share one key; the DashboardDay is made for the first of them
            // and receives the rest in list order.
            Long dayKey = dayKey(DateUtils.toLocalDate(event.getDate()));
            DashboardDay day = newDays.get(dayKey);
            if (day == null) {
                // The key is in seconds and DateTime takes milliseconds, hence the factor of 1000.
                day = new DashboardDay(new DateTime(dayKey * 1000, DateTimeZone.UTC));
                newDays.put(dayKey, day);
            }
            day.addEvent(event);
        }
        days = newDays;
        render();
    }

    private static Long dayKey(LocalDate date) {
        // Midnight of the date in UTC, in seconds, whatever the device's zone; consecutive dates
        // differ by 86400.
        return date.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    @Override
    public Boolean canShowData() {
        // Stays false after a failure until some answer has arrived.
        return days != null;
    }

    // State

    public void setCollectionView(LinearLayout collectionView) {
        this.collectionView = collectionView;
        render();
    }

    public void setCurrentPerspective(CalendarPerspective perspective) {
        this.currentPerspective = perspective;
        render();
    }

    public LocalDate getSelectedDate() {
        return selectedDate;
    }

    /**
     * Renders from the days already loaded and fetches nothing; a date outside the loaded windows
     * shows as an empty day until setVisibleYearMonth fetches its month.
     */
    public void setSelectedDate(LocalDate date) {
        this.selectedDate = date;
        render();
    }

    /**
     * The calendar shows another month (or a week of it): its events are fetched when it is
     * another month than the one loaded around.
     */
    public void setVisibleYearMonth(YearMonth yearMonth) {
        // The same month asks for nothing, so paging weeks inside one month makes no request.
        if (yearMonth.equals(visibleYearMonth)) {
            return;
        }
        this.visibleYearMonth = yearMonth;
        requestEvents();
    }

    public DashboardWeekHeaderView getWeekHeaderView() {
        return weekHeaderView;
    }

    public List<Event> loggedWorkoutEvents(LocalDate date) {
        // An empty list for a null date, before the first answer, or for a day with no events.
        DashboardDay day = days == null || date == null ? null : days.get(dayKey(date));
        if (day == null) {
            return new ArrayList<>();
        }
        return day.loggedWorkoutEvents();
    }

    public UserWorkoutFormObject loadSavedWorkout() {
        return LogWorkoutDataSource.loadSavedUserWorkoutForm();
    }

    public void removeSavedWorkout() {
        LogWorkoutDataSource.removeSavedUserWorkoutForm();
        // Re-renders so that the saved-workout cell goes away.
        render();
    }

    // Views

    /**
     * Puts the header of the perspective first and rebuilds the cells below it.
     */
    private void render() {
        if (collectionView == null) {
            return;
        }

        ItemView headerView = currentPerspective == CalendarPerspective.month ? monthHeaderView : weekHeaderView;
        // The header is kept when it is already the first child, and only the cells after it are
        // removed; otherwise, as after a perspective switch, everything is cleared and the right
        // header is added.
        if (collectionView.getChildCount() == 0 || collectionView.getChildAt(0) != headerView) {
            collectionView.removeAllViews();
            // A view can have only one parent and addView throws if it already has one, so the
            // header is detached from any earlier wrapper first.
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            collectionView.addView(headerView, cellLayoutParams());
        } else {
            collectionView.removeViews(1, collectionView.getChildCount() - 1);
        }

        Map<String, Object> headerData = new HashMap<>();
        // An empty map before the first answer, so the header can draw with no events.
        headerData.put("events", days == null ? new HashMap<Long, DashboardDay>() : days);
        headerData.put("selectedDate", selectedDate);
        headerView.setData(headerData);

        List<Long> workoutIds = new ArrayList<>();
        for (Event event : loggedWorkoutEvents(selectedDate)) {
            workoutIds.add(event.getObjectId());
        }
        // The week header's stats get the selected day's logged workouts in both perspectives.
        weekHeaderView.getStatsView().setWorkoutIds(workoutIds);

        UserWorkoutFormObject savedWorkout = loadSavedWorkout();
        if (savedWorkout != null) {
            Map<String, Object> savedWorkoutData = new HashMap<>();
            savedWorkoutData.put("savedWorkout", savedWorkout);
            addCell(new DashboardSavedWorkoutCellView(getContext(), this), savedWorkoutData);
        }

        // No day sections before the first answer or without a selected date; the saved workout
        // and carousel cells still show.
        if (canShowData() && selectedDate != null) {
            DashboardDay day = days.get(dayKey(selectedDate));
            if (day == null) {
                // A day with no events still renders, giving the workouts header and, unless
                // settings hide it, the empty-day cell.
                day = new DashboardDay(new DateTime(dayKey(selectedDate) * 1000, DateTimeZone.UTC));
            }
            renderDay(day);
        }

        Settings.DashboardCarousel carousel = Settings.getInstance().getDashboard().getCarousel();
        // The carousel cell comes last and only when it has at least one item.
        if (carousel != null && carousel.getItems() != null && carousel.getItems().size() > 0) {
            Map<String, Object> carouselData = new HashMap<>();
            carouselData.put("carousel", carousel);
            addCell(new DashboardCarouselCellView(getContext(), this), carouselData);
        }
    }

    private void renderDay(DashboardDay day) {
        // The workouts header always shows; the extra workouts and links sections appear only when
        // they have events.
        addSectionHeader(getContext().getString(R.string.dashboard_section_workouts));
        addEventCells(day.planWorkoutEvents());
        if (day.planWorkoutEvents().isEmpty() && !Settings.getInstance().getHideNoScheduledWorkoutsCTA()) {
            addCell(new DashboardEmptyCellView(getContext(), this), new HashMap<String, Object>());
        }

        if (!day.extraWorkoutEvents().isEmpty()) {
            addSectionHeader(getContext().getString(R.string.dashboard_section_extra_workouts));
            addEventCells(day.extraWorkoutEvents());
        }

        if (!day.linkEvents().isEmpty()) {
            addSectionHeader(getContext().getString(R.string.dashboard_section_links));
            addEventCells(day.linkEvents());
        }
    }

    private void addSectionHeader(String text) {
        Map<String, Object> headerData = new HashMap<>();
        headerData.put("text", text);
        headerData.put("separator", true);
        addCell(new DashboardSectionHeaderView(getContext(), this), headerData);
    }

    private void addEventCells(List<Event> events) {
        Settings.DashboardList list = Settings.getInstance().getDashboard().getList();
        // Read once per call, so all cells of a section share one style.
        boolean large = list != null && list.getStyle() == LIST_STYLE_LARGE;
        for (Event event : events) {
            Map<String, Object> eventData = new HashMap<>();
            eventData.put("event", event);
            ItemView cell = large ? new DashboardEventLargeCellView(getContext(), this) : new DashboardEventSmallCellView(getContext(), this);
            addCell(cell, eventData);
        }
    }

    private void addCell(ItemView cell, Map<String, Object> data) {
        // The data is set before the cell is attached.
        cell.setData(data);
        collectionView.addView(cell, cellLayoutParams());
    }

    private static LinearLayout.LayoutParams cellLayoutParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private Context getContext() {
        return collectionView.getContext();
    }
}
