/*
 * Filters an adapter's objects on a background thread and shows the result through a second list,
 * mFilterObjects, which getCount and getItem read instead of the full list. filter submits a task
 * to one executor shared by every instance, so tasks run one at a time in submission order. The
 * task keeps each object whose Filterable.filter accepts the sanitized, lowercased keyword, passes
 * the result to the abstract sort, then posts it to the main thread, which swaps it in and calls
 * notifyDataSetChanged. FILTERED_OBJECTS guards each swap and each read of mFilterObjects.
 */
package com.jallafen.android.common.adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lorretor.android.poweradapter.view.PowerObjectViewAdapter;
import com.lorretor.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class PowerObjectViewFilterAdapter<LIST_CLASS extends ArrayList<OBJECT_CLASS>, OBJECT_CLASS extends PowerObjectViewFilterAdapter.Filterable, VIEW_CLASS extends View> extends PowerObjectViewAdapter<LIST_CLASS, OBJECT_CLASS, VIEW_CLASS> {

    /**
     * Implementations receive keywords already sanitized, trimmed and lowercased, and return true
     * to keep the object.
     */
    public interface Filterable {
        public boolean filter(String keywords);
    }

    protected LIST_CLASS mFilterObjects = (LIST_CLASS) new ArrayList<OBJECT_CLASS>();
    protected static ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    protected String mPreviousKeyword;
    /**
     * Lock for mFilterObjects, shared by the worker thread, the main-thread posts, and getCount
     * and getItem.
     */
    private final Object FILTERED_OBJECTS = new Object();
    protected Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * cancel(false) only stops a task that has not started yet; a running task finishes and still
     * posts its result.
     */
    private Future previousTask;

    public PowerObjectViewFilterAdapter(Class<VIEW_CLASS> viewClass) {
        super(viewClass);
    }

    public PowerObjectViewFilterAdapter(Class<VIEW_CLASS> viewType, LIST_CLASS objects) {
        super(viewType, objects);
    }

    @Override
    public void setObjects(LIST_CLASS objects) {
        super.setObjects(objects);
        // Points the filtered list at the new objects, so every item shows until filter runs
        // again.
        mFilterObjects = objects;
    }

    public abstract void sort(LIST_CLASS filteredObjects, String keywords);

    public void filter(final String keywords) {
        // Either branch of the task clears this again on the main thread.
        FilterModel.instance.setFiltering(true);

        if (previousTask != null)
            previousTask.cancel(false);

        previousTask = mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final String sanitizedKeywords = StringUtils.stringSanitize(keywords).trim().toLowerCase();

                // An empty keyword, or no data, resets the filtered list to the full list and
                // clears the filtering flag.
                if (StringUtils.stringNotNullOrEmpty(keywords) && getDataCount() > 0) {
                    LIST_CLASS filterObjects = null;
                    boolean isFirstPass = true;
                    // Typing on, e.g. "ab" then "abc", refines the last result instead of
                    // rescanning mObjects; this gives the same list only if every object matching
                    // "abc" also matched "ab". Filtering works on a copy, so the list the main
                    // thread reads is left untouched.
                    if(StringUtils.stringNotNullOrEmpty(mPreviousKeyword) && sanitizedKeywords.startsWith(mPreviousKeyword)) {
                        isFirstPass = false;
                        synchronized (FILTERED_OBJECTS) {
                            filterObjects = (LIST_CLASS) new ArrayList(mFilterObjects);
                        }
                    }
                    if(isFirstPass)
                        filterObjects = (LIST_CLASS) new ArrayList(mObjects);

                    LIST_CLASS filteredObjects = (LIST_CLASS) new ArrayList<OBJECT_CLASS>();
                    // Raw keywords that are non-empty but sanitize and trim to an empty string,
                    // such as spaces only, skip matching, so the whole copied list is sorted and
                    // shown.
                    if (StringUtils.stringNotNullOrEmpty(sanitizedKeywords)) {
                        final Iterator<OBJECT_CLASS> iterator = filterObjects.iterator();
                        while (iterator.hasNext()) {
                            final OBJECT_CLASS filterable = iterator.next();
                            if (filterable.filter(sanitizedKeywords))
                                filteredObjects.add(filterable);
                        }
                        filterObjects = filteredObjects;
                    }

                    sort(filterObjects, sanitizedKeywords);

                    final LIST_CLASS finalFilteredList = filterObjects;
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (FILTERED_OBJECTS) {
                                mFilterObjects = finalFilteredList;
                            }
                            FilterModel.instance.setFiltering(false);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (FILTERED_OBJECTS) {
                                if (mObjects != null) {
                                    mFilterObjects = mObjects;
                                }
                            }
                            FilterModel.instance.setFiltering(false);
                            notifyDataSetChanged();
                        }
                    });
                }
                // Stored after a reset too, so an empty value here makes the next call start from
                // mObjects.
                mPreviousKeyword = sanitizedKeywords;
            }
        });
    }

    @Override
    public int getCount() {
        synchronized (FILTERED_OBJECTS) {
            return mFilterObjects.size();
        }
    }

    @Override
    public OBJECT_CLASS getItem(int position) {
        synchronized (FILTERED_OBJECTS) {
            return mFilterObjects.get(position);
        }
    }

    /**
     * Uses the superclass count instead of the filtered size from getCount, so the empty-data
     * check in filter looks at all objects.
     */
    public int getDataCount() {
        return super.getCount();
    }

    public String getPreviousKeyword() {
        return mPreviousKeyword;
    }
}
