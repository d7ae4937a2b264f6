/*
 * Stand-in for CalendarView 1.x's DayOwner (com.kizitonwose.calendarview), which no package
 * registry serves: which month a day cell belongs to.
 */
package com.kizitonwose.calendarview.model;

public enum DayOwner {
    PREVIOUS_MONTH,
    THIS_MONTH,
    NEXT_MONTH
}
