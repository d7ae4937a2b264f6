/*
 * Stand-in for CalendarView 1.x's CalendarMonth (com.kizitonwose.calendarview), which no package
 * registry serves: one page of the calendar, its month and its weeks of day cells.
 */
package com.kizitonwose.calendarview.model;

import java.time.YearMonth;
import java.util.List;

/**
 * Lacks the real indexInSameMonth and numberOfSameMonth.
 */
public final class CalendarMonth {
    private final YearMonth mYearMonth;
    private final List<List<CalendarDay>> mWeekDays;

    public CalendarMonth(YearMonth yearMonth, List<List<CalendarDay>> weekDays) {
        mYearMonth = yearMonth;
        mWeekDays = weekDays;
    }

    public YearMonth getYearMonth() {
        return mYearMonth;
    }

    public int getYear() {
        return mYearMonth.getYear();
    }

    /** 1 for January to 12 for December. */
    public int getMonth() {
        return mYearMonth.getMonthValue();
    }

    public List<List<CalendarDay>> getWeekDays() {
        return mWeekDays;
    }
}
