/*
 * Stand-in for CalendarView 1.x's OutDateStyle (com.kizitonwose.calendarview), which no package
 * registry serves: how a month ends. END_OF_ROW fills its last week with the days of the next
 * month, END_OF_GRID also adds weeks of them up to the row count, NONE adds none.
 */
package com.kizitonwose.calendarview.model;

public enum OutDateStyle {
    END_OF_ROW,
    END_OF_GRID,
    NONE
}
