/*
 * Stand-in for CalendarView 1.x's DayBinder (com.kizitonwose.calendarview), which no package
 * registry serves: makes the container of a day cell view, and binds a day to it.
 */
package com.kizitonwose.calendarview.ui;

import android.view.View;

import com.kizitonwose.calendarview.model.CalendarDay;

public interface DayBinder<T extends ViewContainer> {
    T create(View view);

    void bind(T container, CalendarDay day);
}
