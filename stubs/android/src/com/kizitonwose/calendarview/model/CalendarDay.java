/*
 * Stand-in for CalendarView 1.x's CalendarDay (com.kizitonwose.calendarview), which no package
 * registry serves: one day cell, its date and the month it belongs to.
 */
package com.kizitonwose.calendarview.model;

import java.time.LocalDate;

public final class CalendarDay {
    private final LocalDate mDate;
    private final DayOwner mOwner;

    public CalendarDay(LocalDate date, DayOwner owner) {
        mDate = date;
        mOwner = owner;
    }

    public LocalDate getDate() {
        return mDate;
    }

    public DayOwner getOwner() {
        return mOwner;
    }
}
