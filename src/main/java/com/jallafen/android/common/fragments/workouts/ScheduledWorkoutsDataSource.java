/*
 * Loads a user and that user's events around one date, then turns the events into day-grouped
 * sections for a vertical list. requestData chains the user request into the events request and
 * tracks loading, loaded and failed state under one composite key. The user field is set when the
 * first step resolves and the events field when the second does; only then is the view model
 * rebuilt. The static helpers query a window covering the date's month plus a few days either
 * side, then keep only events within two days of the date. generateViewModel groups events by
 * formatted day, orders the groups by date, and emits a header and one cell row per event.
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallafen.android.common.adapters.CollectionDataSource;
import com.jallafen.android.common.fragments.workouts.views.ScheduledWorkoutsDayHeaderView;
import com.jallafen.android.common.fragments.workouts.views.ScheduledWorkoutsWorkoutCellView;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.interfaces.ScreenDataSourceDelegate;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Api;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class ScheduledWorkoutsDataSource extends CollectionDataSource implements MessageDelegate {
    /**
     * One key covers both fetches, because the user and events requests run as a single chained
     * operation for loading flags and delegate notifications.
     */
    private static final int REQUEST_COMPOSITE = 1;

    public enum Messages {
        logWorkout,
    }

    private User user;
    /**
     * Stays null until the events request succeeds; canShowData treats a null here as not ready to
     * show.
     */
    private List<Event> events;
    private Long userId;

    public ScheduledWorkoutsDataSource(RecyclerView listView, ScreenDataSourceDelegate dataSourceDelegate, MessageDelegate messageDelegate, Long userId, LocalDate date) {
        super(listView, dataSourceDelegate, messageDelegate);
        this.userId = userId;
        this.date = date;
        // The date is assigned before this call, while user and events are still null, so
        // canShowData is false for this first synchronization.
        synchronizeViewModel();
    }

    /**
     * The day around which events are fetched and filtered; it is set in the constructor before
     * the first synchronization.
     */
    private LocalDate date;

    @Override
    protected void configureCollectionLayout() {
        Context context = collectionView.getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        linearLayoutManager.scrollToPosition(0);
        collectionView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void requestData() {
        // Calls made while isLoading reports true are ignored, so a second chain is not started
        // over the first.
        if (isLoading())  { return;}

        setLoading(REQUEST_COMPOSITE);
        // Clearing the loaded and failed flags first means they reflect only this attempt.
        clearLoaded(REQUEST_COMPOSITE);
        clearFailed(REQUEST_COMPOSITE);
        notifyDelegateRequestStarted(String.valueOf(REQUEST_COMPOSITE));

        // The events request starts only after the user request resolves; a rejection from either
        // step skips the done callback and reaches fail.
        requestUser().then(new DonePipe() {
            @Override
            public Promise pipeDone(Object result) {
                Api.ApiResponse apiResponse = (Api.ApiResponse) result;
                user = (User) apiResponse.getResult();

                return requestEvents();
            }
        }).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                Api.ApiResponse apiResponse = (Api.ApiResponse) result;
                events = (List<Event>) apiResponse.getResult();

                // The view model is rebuilt before loading is cleared and the delegate is told the
                // data changed.
                synchronizeViewModel();

                clearLoading(REQUEST_COMPOSITE);
                setLoaded(REQUEST_COMPOSITE);

                notifyDelegateDataUpdated(String.valueOf(REQUEST_COMPOSITE));
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object rejection) {
                // On failure the user may already be set from the first step, while events keeps
                // whatever value it had before.
                clearLoading(REQUEST_COMPOSITE);
                setFailed(REQUEST_COMPOSITE);

                notifyDelegateRequestResolved(String.valueOf(REQUEST_COMPOSITE));
            }
        });
    }

    /**
     * Wraps User.show in a fresh deferred that forwards resolution and rejection unchanged, so the
     * pipe in requestData receives the ApiResponse.
     */
    private Deferred requestUser() {
        final Deferred deferred = new DeferredObject();
        User.show(userId, null, Api.HTTPCachePolicy.XOR).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                deferred.resolve(result);
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object rejection) {
                deferred.reject(rejection);
            }
        });
        return deferred;
    }

    private Deferred requestEvents() {
        final Deferred deferred = new DeferredObject();
        // Builds a new LocalDate from the same year, month and day, so it holds the same value as
        // the date field.
        final LocalDate localDate = LocalDate.of(this.date.getYear(), this.date.getMonth(), this.date.getDayOfMonth());

        loadEventsWithUserId(userId, localDate).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                deferred.resolve(result);
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object rejection) {
                deferred.reject(rejection);
            }
        });
        return deferred;
    }

    @Override
    public Boolean canShowData() {
        if (user == null || events == null) {
            return false;
        }
        return true;
    }

    @Override
    public void generateViewModel() {
        if (!canShowData()) {
            return;
        }

        sections = new ArrayList<Map<String, Object>>();

        // Events on the same calendar day share one key; HashMap order is arbitrary, which is why
        // the groups are sorted below.
        Map<String, List<Event>> sectionedEvents = new HashMap<>();
        for (Event event : events) {
            final String key = event.formatEventDate("EEEE, MMMM d, yyyy");
            List<Event> list = sectionedEvents.get(key);

            if (list == null) {
                list = new ArrayList<>();
                sectionedEvents.put(key, list);
            }
            list.add(event);
        }

        final List<List<Event>> sortedSections = new ArrayList<>(sectionedEvents.values());

        Collections.sort(sortedSections, new Comparator<List<Event>>() {
            @Override
            public int compare(List<Event> arg0, List<Event> arg1) {
                // No group is ever empty, because a list is created only when an event is added to
                // it. Each group is ordered by its first event, and events inside a group keep the
                // order the API returned them in.
                Event event0 = arg0.get(0);
                Event event1 = arg1.get(0);
                return event0.getDate().compareTo(event1.getDate());
            }
        });

        for (final List<Event> sortedSection : sortedSections) {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

            final Event firstEvent = sortedSection.get(0);
            // Each section holds a header map (view class and text) and the rows list; the rows
            // are filled after the section is added, through the same list reference.
            sections.add(new HashMap<String, Object>() {{
                put("header", new HashMap<String, Object>() {{
                    put("type", ScheduledWorkoutsDayHeaderView.class);
                    put("text", firstEvent.formatEventDate("EEEE, MMMM d, yyyy"));
                }});
                put("rows",  rows);
            }});

            for (final Event event : sortedSection) {
                rows.add(new HashMap<String, Object>() {{
                    put("type", ScheduledWorkoutsWorkoutCellView.class);
                    // The same event is stored under both the event and payload keys.
                    put("message", Messages.logWorkout.name());
                    put("event", event);
                    put("payload", event);
                }});
            }
        }

        // Reached only when data can be shown; the early return above skips the superclass step
        // entirely.
        super.generateViewModel();
    }

    /**
     * For a date in any month, start is midnight UTC two days before the month's first day and end
     * is midnight UTC on the third day of the next month, so the window covers two days before the
     * month, the whole month and two full days after it.
     */
    public static Map<String, Object> apiParamsEventsForUser(Long userId, LocalDate date) {
        final YearMonth yearMonth = YearMonth.of(date.getYear(), date.getMonth());

        final LocalDate startDate = yearMonth.atDay(1).minusDays(2);
        final LocalDate endDate = yearMonth.plusMonths(1).atDay(3);

        final LocalDateTime startOfStartDate = startDate.atStartOfDay();
        final LocalDateTime startOfEndDate = endDate.atStartOfDay();

        return new HashMap<String, Object>() {{
            // Both bounds are epoch seconds taken at UTC midnight, so they do not depend on the
            // device's time zone.
            put("start", startOfStartDate.atZone(ZoneId.of("UTC")).toInstant().getEpochSecond());
            put("end", startOfEndDate.atZone(ZoneId.of("UTC")).toInstant().getEpochSecond());
            put("affinity", "logger");
            put("user_ids", userId);
        }};
    }

    public static Promise loadEventsWithUserId(Long userId, final LocalDate date) {
        return Event.index(apiParamsEventsForUser(userId, date), Api.HTTPCachePolicy.PriorityFresh)
                .then(new DonePipe() {
                    @Override
                    public Promise pipeDone(Object result) {
                        Api.ApiResponse apiResponse = (Api.ApiResponse)result;
                        List<Event> events = (List<Event>)apiResponse.getResult();

                        // Keep only events within two days of the requested date
                        ArrayList<Event> filteredEvents = new ArrayList<Event>(Collections2.filter(events, new Predicate<Event>() {
                            @Override
                            public boolean apply(Event input) {
                                // Event dates are Joda dates; they are rebuilt field by field into
                                // java.time so ChronoUnit can compare them with the requested date.
                                org.joda.time.LocalDate joda_date = input.getDate();
                                LocalDate eventDate = LocalDate.of(joda_date.getYear(), joda_date.getMonthOfYear(), joda_date.getDayOfMonth());
                                // The absolute value counts days before and after alike. For a
                                // date on the 10th, an event on the 12th gives 2 and is kept,
                                // while one on the 13th gives 3 and is dropped.
                                long days = Math.abs(ChronoUnit.DAYS.between(date, eventDate));
                                return days <= 2;
                            }
                        }));

                        Deferred deferred = new DeferredObject();
                        // The filtered list replaces the result on the same response object, so
                        // callers read it through getResult just as they would the unfiltered
                        // list.
                        apiResponse.setResult(filteredEvents);
                        deferred.resolve(apiResponse);
                        return deferred.promise();
                    }
                });
    }
}
