package com.jallafen.android.common.interfaces;

import org.joda.time.DateTime;

/**
 * Implemented by adapters whose cells map to calendar days.
 */
public interface ISelectAdapter {

    /**
     * Selects the cell that belongs to the specified day.
     */
    boolean setSelectDay(DateTime date);
}
