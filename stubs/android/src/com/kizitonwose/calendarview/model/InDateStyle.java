/*
 * Stand-in for CalendarView 1.x's InDateStyle (com.kizitonwose.calendarview), which no package
 * registry serves: which months start their first week with the days of the month before.
 */
package com.kizitonwose.calendarview.model;

public enum InDateStyle {
    ALL_MONTHS,
    FIRST_MONTH,
    NONE
}
