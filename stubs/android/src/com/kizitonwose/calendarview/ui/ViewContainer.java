/*
 * Stand-in for CalendarView 1.x's ViewContainer (com.kizitonwose.calendarview), which no package
 * registry serves: the base of the holder of one day cell's views, made once by the DayBinder for
 * each cell view.
 */
package com.kizitonwose.calendarview.ui;

import android.view.View;

public class ViewContainer {

    /**
     * Unlike CalendarView's, this container doesn't keep the view.
     */
    public ViewContainer(View view) {
    }
}
