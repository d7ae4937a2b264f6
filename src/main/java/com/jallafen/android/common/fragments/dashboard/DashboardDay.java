/*
 * Groups one calendar day's events into three lists by affinity and derives the day's display
 * state from them. addEvent routes each event to scheduled, logged or link storage and replaces
 * any entry that has the same objectId, and the query methods build their answers from those three
 * lists. getState also reads the current user and the trainer-mode setting, so its answer can
 * change without the day itself changing.
 */
package com.jallafen.android.common.fragments.dashboard;

import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Settings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public class DashboardDay {

    public interface OnDayUpdatedListener {
        void onDayUpdated(DashboardDay day);
    }

    /**
     * Result of getState; NOT_EMPTY is returned only in trainer mode for a trainer user, and NONE
     * only for a day with no events.
     */
    public enum State {
        NOT_STARTED,
        NOT_EMPTY,
        IN_PROGRESS,
        COMPLETE,
        NONE
    }

    private DateTime mDay;

    private ArrayList<Event> scheduledWorkouts = new ArrayList<Event>();
    private ArrayList<Event> loggedWorkouts = new ArrayList<Event>();
    private ArrayList<Event> links = new ArrayList<Event>();

    public DashboardDay(DateTime day) {
        mDay = day;
    }

    public DateTime getDay() {
        return mDay;
    }

    public List<Event> allEvents() {
        List<Event> events = new ArrayList<Event>();
        events.addAll(scheduledWorkouts);
        events.addAll(loggedWorkouts);
        events.addAll(links);
        return events;
    }

    /**
     * Every scheduled event plus the logged events tied to a plan, meaning a planWorkoutId above
     * zero; extraWorkoutEvents takes exactly the remaining logged ones, so the two never overlap.
     */
    public List<Event> planWorkoutEvents() {
        List<Event> events = new ArrayList<Event>();
        events.addAll(scheduledWorkouts);
        for (Event event : loggedWorkouts) {
            if (event.planWorkoutId() > 0) {
                events.add(event);
            }
        }
        return events;
    }

    public List<Event> extraWorkoutEvents() {
        List<Event> events = new ArrayList<Event>();
        for (Event event : loggedWorkouts) {
            if (event.planWorkoutId() < 1) {
                events.add(event);
            }
        }
        return events;
    }

    public List<Event> loggedWorkoutEvents() {
        return loggedWorkouts;
    }

    public ArrayList<Event> linkEvents() {
        return links;
    }

    /**
     * Events with any other affinity are dropped without being stored.
     */
    public void addEvent(Event event) {
        if (event.getAffinity().equals("logger")) {
            addScheduledWorkout(event);
        }
        else if (event.getAffinity().equals("summary")) {
            addLoggedWorkout(event);
        }
        else if (event.getAffinity().equals("webview")) {
            addLink(event);
        }
    }

    /**
     * Removing the old match and then appending makes a repeated objectId replace the earlier
     * entry and move it to the end of the list.
     */
    private void addScheduledWorkout(Event event) {
        Event oldEvent = eventByObjectId(event.getObjectId(), scheduledWorkouts);
        scheduledWorkouts.remove(oldEvent);
        scheduledWorkouts.add(event);
    }

    private void addLoggedWorkout(Event event) {
        Event oldEvent = eventByObjectId(event.getObjectId(), loggedWorkouts);
        loggedWorkouts.remove(oldEvent);
        loggedWorkouts.add(event);
    }

    private void addLink(Event event) {
        Event oldEvent = eventByObjectId(event.getObjectId(), links);
        links.remove(oldEvent);
        links.add(event);
    }

    /**
     * Returns true for a day with no events, which is why getState tests for a non-empty day
     * before calling it.
     */
    public Boolean isComplete() {
        for (Event event : allEvents()) {
            if (!event.getCompleted()) {
                return false;
            }
        }

        return true;
    }

    public Boolean hasCompleteEvent() {
        for (Event event : allEvents()) {
            if (event.getCompleted()) {
                return true;
            }
        }

        return false;
    }

    private Event eventByObjectId(Long objectId, Collection<Event> events) {
        for (Event event : events) {
            if (event.getObjectId().equals(objectId)) return event;
        }
        return null;
    }

    /**
     * Branches are checked in order: trainer view, then all complete, some complete, none
     * complete. For example, three events with one completed give IN_PROGRESS, while in trainer
     * mode any plan workout gives NOT_EMPTY whatever the completion.
     */
    public State getState() {
        Boolean isTrainer = (User.currentUser() != null) && User.currentUser().getIsTrainer();

        if (planWorkoutEvents().size() > 0 && Settings.getInstance().getTrainerMode() && isTrainer) {
            return State.NOT_EMPTY;
        }

        else if (allEvents().size() > 0 && isComplete()) {
            return State.COMPLETE;
        }

        else if (allEvents().size() > 0 && hasCompleteEvent()) {
            return State.IN_PROGRESS;
        }

        else if (allEvents().size() > 0 && !hasCompleteEvent()) {
            return State.NOT_STARTED;
        }

        else {
            return State.NONE;
        }
    }

}
