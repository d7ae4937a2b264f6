/*
 * Callback that fills a given view with the data for a position.
 */
package com.lorretor.android.poweradapter.setter;

import android.view.View;

public interface IPowerViewDataSetter<VIEW_CLASS extends View>
{
    void setViewData(VIEW_CLASS view, int position);
}
