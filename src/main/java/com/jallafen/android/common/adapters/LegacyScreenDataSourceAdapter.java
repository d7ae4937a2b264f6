/*
 * Base adapter for a StickyListHeadersListView, built from sections that each hold an optional
 * "header" map and a "rows" list. Only rows take list positions; getSectionIndex and getRowIndex
 * turn a flat position into a section and a row, and headers are supplied separately per section
 * index. Request progress is kept as bit flags in three ints. The context and delegates are held
 * weakly, and each notify or post helper does nothing once its target has been collected.
 * generateViewModel debounces rebuilds by 100 ms before calling the subclass's
 * generateViewModelDebounced.
 */
package com.jallafen.android.common.adapters;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

public abstract class LegacyScreenDataSourceAdapter
	extends BaseAdapter
	implements StickyListHeadersAdapter, MessageDelegate  {
	protected static final String TAG = "ScreenDataSourceAdapter";

	// NOTE REQUEST_NONE isn't a flag
	private static final int REQUEST_NONE = 0;

	/**
	 * Each field is a bitmask of caller-chosen request flags. For example, setLoading(1) then
	 * setLoading(4) gives 5, and clearLoading(1) then leaves 4.
	 */
	private int loading = REQUEST_NONE;
	private int loaded = REQUEST_NONE;
	private int failed = REQUEST_NONE;

	/**
	 * new Handler() binds to the constructing thread's Looper, so the adapter must be created on a
	 * thread that has one.
	 */
	protected Handler debouncer = new Handler();
	protected WeakReference<Context> contextRef;

	private WeakReference<ScreenDataSourceDelegate> dataSourceDelegateRef;
	private WeakReference<SelectionDelegate> selectionDelegateRef;
	private WeakReference<MessageDelegate> messageDelegateRef;

	// A map of positions => objects that will be shown
	protected List<Map<String, Object>> sections = new ArrayList<>();

	public interface ScreenDataSourceDelegate {
		public void didStartRequest(LegacyScreenDataSourceAdapter dataSource, String type);
		public void didResolveRequest(LegacyScreenDataSourceAdapter dataSource, String type);
		public void didUpdateData(LegacyScreenDataSourceAdapter dataSource, String name);
	}
	
	public interface SelectionDelegate {
		public void selected(String action, String type, String value);
	}

	protected Context getContext() {
		return contextRef.get();
	}

	protected SelectionDelegate getSelectionDelegate() {
		return selectionDelegateRef.get();
	}

	protected MessageDelegate getMessageDelegate() {
		return messageDelegateRef.get();
	}

	/**
	 * The message delegate reference holds null, so postMessage and handleMessage do nothing on
	 * objects built this way.
	 */
	@Deprecated
	public LegacyScreenDataSourceAdapter(Context context, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate) {
		contextRef =  new WeakReference<Context>(context);
		dataSourceDelegateRef = new WeakReference<ScreenDataSourceDelegate>(dataSourceDelegate);
		messageDelegateRef = new WeakReference<MessageDelegate>(null);
		selectionDelegateRef = new WeakReference<SelectionDelegate>(selectionDelegate);
	}

	/**
	 * The selection delegate reference holds null, so selected() forwards nothing on objects built
	 * this way.
	 */
	public LegacyScreenDataSourceAdapter(Context context, ScreenDataSourceDelegate dataSourceDelegate, MessageDelegate delegate) {
		contextRef =  new WeakReference<Context>(context);
		dataSourceDelegateRef = new WeakReference<ScreenDataSourceDelegate>(dataSourceDelegate);
		messageDelegateRef = new WeakReference<MessageDelegate>(delegate);
		selectionDelegateRef = new WeakReference<SelectionDelegate>(null);
	}

	public void setLoading(int request) {
		this.loading = (this.loading | request);
	}

	public void setLoaded(int request) {
		this.loaded = (this.loaded | request);
	}

	public void setFailed(int request) {
		this.failed = (this.failed | request);
	}

	public void clearLoading(int request) {
		this.loading = this.loading & (~request);
	}

	public void clearLoaded(int request) {
		this.loaded = this.loaded & (~request);
	}

	public void clearFailed(int request) {
		this.failed = this.failed & (~request);
	}

	public Boolean isLoading() {
		return (this.loading != REQUEST_NONE);
	}

	public Boolean isLoading(int request) {
		// True only when every bit of request is set: with loading 5, isLoading(4) is true and
		// isLoading(6) is false; isLoading(0) is always true.
		return (this.loading & request) == request;
	}

	public Boolean hasFailedRequests() {
		return (this.failed != REQUEST_NONE);
	}

	/**
	 * Does nothing by default; subclasses supply the fetch.
	 */
	public void requestData() { }

	protected void notifyDelegateRequestStarted(String type) {
		if (this.dataSourceDelegateRef == null) return;

		ScreenDataSourceDelegate delegate = this.dataSourceDelegateRef.get();
		if (delegate == null) return;

		delegate.didStartRequest(this, type);
	}

	protected void notifyDelegateRequestResolved(String type) {
		if (this.dataSourceDelegateRef == null) return;

		ScreenDataSourceDelegate delegate = this.dataSourceDelegateRef.get();
		if (delegate == null) return;

		delegate.didResolveRequest(this, type);
	}

	protected void notifyDelegateDataUpdated(String message) {
		if (this.dataSourceDelegateRef == null) return;

		ScreenDataSourceDelegate delegate = this.dataSourceDelegateRef.get();
		if (delegate == null) return;

		delegate.didUpdateData(this, message);
	}

	protected void notifySelectionDelegate(String action, String view, String name) {
		if (this.selectionDelegateRef == null) return;

		SelectionDelegate delegate = this.selectionDelegateRef.get();
		if (delegate == null) return;

		delegate.selected(action, view, name);
	}

	protected void postMessage(String message, Object payload) {
		if (this.messageDelegateRef == null) return;
		MessageDelegate delegate = this.messageDelegateRef.get();
		if (delegate == null) return;
		delegate.handleMessage(message, payload);
	}

	/**
	 * Returns an empty string instead of failing once the context has been collected.
	 */
	protected final String getString(int stringId) {
		Context context = getContext();
		if (context == null) {
			return "";
		} else {
			return context.getResources().getString(stringId);
		}
	}

	public abstract Boolean canShowData();

	public void generateViewModel() {
		if (!canShowData()) {
			return;
		}

		if (getContext() == null) {
			return;
		}

		// Passing a null token drops every pending callback and message on this handler. A burst
		// of calls within 100 ms therefore runs the rebuild once, after the last call.
		debouncer.removeCallbacksAndMessages(null);

		debouncer.postDelayed(new Runnable() {
			public void run() {
				generateViewModelDebounced();
			}
		}, 100);
	}

	protected abstract void generateViewModelDebounced();
	
	/***
	 *
	 * StickyListHeadersAdapter
	 *
	 */

	public long getHeaderId(int position) {
		// All rows in one section share their section index as header id, so the list shows one
		// header per section.
		return getSectionIndex(position);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ItemView view = null;
		// The header map may be missing; a null map yields no type and falls through to the plain
		// ItemView.
		Map<String, Object> sectionHeaderData = (Map<String, Object>) sections.get(getSectionIndex(position)).get("header");
		Class<? extends ItemView> type =
			(sectionHeaderData == null ? null : (Class<? extends ItemView>)sectionHeaderData.get("type"));

		if (type != null) {
			try {
				// convertView is reused only when its class is exactly the requested type, not a
				// subclass.
				if ((convertView != null) && (convertView.getClass() == type)) {
					view = (ItemView) convertView;
				} else {
					Constructor<? extends ItemView> constructor =
						type.getConstructor(Context.class, SelectionDelegate.class, MessageDelegate.class);

					view = constructor.newInstance(getContext(), this, this);
				}
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
				Log.e(TAG, "" + Log.getStackTraceString(e));
			}

		}

		if (view == null) {
			// Used when no type was given or reflection failed, so a view is always returned.
			view = new ItemView(getContext(), (SelectionDelegate) this,  this);
		}

		view.setData(sectionHeaderData);

		return view;
	}
	
	/***
	 * 
	 * BaseAdapter
	 * 
	 */
	
	@Override
	public int getCount() {
		if (!canShowData()) {
			return 0;
		}
		
		if (sections == null) {
			return 0;
		}
		
		int count = 0;
		for (Map<String, Object> section : sections) {
			// Only rows are counted; headers take no position and sections without a rows list add
			// nothing.
			List rows = (List)section.get("rows");
			if (rows == null) continue;
			count += rows.size();
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		// Rows are addressed by position only; no item object is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionIndex = getSectionIndex(position);
		int rowIndex = getRowIndex(position);
		Map<String, Object> section = sections.get(sectionIndex);
		Map<String, Object> models = (Map<String, Object>)((List)section.get("rows")).get(rowIndex);

		Class<? extends ItemView> type = (Class<? extends ItemView>)models.get("type");

		ItemView view = null;
		if (type != null) {
			try {
				if ((convertView != null) && (convertView.getClass() == type)) {
					view = (ItemView) convertView;
				} else {
					Constructor<? extends ItemView> constructor =
						type.getConstructor(Context.class, SelectionDelegate.class, MessageDelegate.class);

					view = constructor.newInstance(getContext(), this, this);
				}
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
				Log.e(TAG, "" + Log.getStackTraceString(e));
			}

		}
		
		if (view == null) {
			view = new ItemView(getContext(), (SelectionDelegate) this, this);
		}

		// The section header's "expanded" flag controls row visibility.
		Map<String, Object> header = (Map<String, Object>)section.get("header");
		// A section without a header, or without an "expanded" value, counts as expanded.
		// Collapsed rows keep their positions but are hidden with GONE.
		if (header == null) header = new HashMap<String, Object>();
		Boolean expanded = (Boolean)header.get("expanded");
		if (expanded == null) expanded = true;

		if (expanded) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}

		view.setData(models);

		return view;
	}
	

	/***
	 * 
	 * SelectionDelegate
	 * 
	 */
	
	public void selected(String type, String view, final String value) {
		notifySelectionDelegate(type, view, value);
	}

	public void handleMessage(String message, Object payload) {
		postMessage(message, payload);
	}

	/**
	 * Refresh views that are currently visible.
	 * With `StickyListHeaders`, we can no longer directly access the ListView's subviews.
	 *
	 * @param listView
	 */
	public void refreshVisible(StickyListHeadersListView listView) {
		View view = null;
		for (int i = 0; i < listView.getListChildCount(); i++) {
			// Need to get the StickyListHeaders View, which wraps our ItemView
			WrapperView wrapperView = (WrapperView) listView.getListChildAt(i);
			// Each list child is a WrapperView; the ItemView is its wrapped item, and other
			// children are skipped.
			view = wrapperView == null ? null : wrapperView.getItem();

			if (!(view instanceof ItemView)) {
				continue;
			}

			ItemView itemView = (ItemView) view;

			// Get position for cell
			int position = listView.getPositionForView(itemView);

			// Skip views without a valid position
			if (position == AdapterView.INVALID_POSITION) {
				continue;
			}

			int sectionIndex = getSectionIndex(position);
			int rowIndex = getRowIndex(position);

			Map<String, Object> section = sections.get(sectionIndex);
			Map<String, Object> models = (Map<String, Object>)((List)section.get("rows")).get(rowIndex);
			itemView.setData(models);
		}
	}

	// <editor-fold desc="Section Management">

	/**
	 * Utility method to get the correct section based on a row's position
	 *
	 * @param position
	 * @return section
	 */
	protected int getSectionIndex(int position) {
		// With no sections every position maps to section 0.
		if (sections == null || sections.size() < 1) {
			return 0;
		}

		int itemCount = 0;

		// Row counts are summed until they pass the position. With row sizes [2, 3] and position
		// 3, section 0 covers positions 0–1, so the result is section 1.
		for (int index = 0; index < sections.size(); index++) {
			List rows = (List)sections.get(index).get("rows");
			if (rows.size() + itemCount > position) {
				return index;
			} else {
				itemCount += rows.size();
			}
		}

		// A position past the last row returns sections.size(), one beyond the last valid index.
		return sections.size();
	}

	/**
	 * Utility method to get the correct row based on a row's position
	 *
	 * @param position
	 * @return row index within its section
	 */
	protected int getRowIndex(int position) {
		if (sections == null || sections.size() < 1) {
			return 0;
		}

		int itemCount = 0;

		for (int index = 0; index < sections.size(); index++) {
			List rows = (List)sections.get(index).get("rows");
			if (rows.size() + itemCount > position) {
				// Subtracts the rows of earlier sections: in the same [2, 3] example, position 3
				// becomes row 3 − 2 = 1.
				return position - itemCount;
			} else {
				itemCount += rows.size();
			}
		}

		// Past the end this returns the overflow beyond the total row count.
		return position - itemCount;
	}

	/// </editor-fold>
}
