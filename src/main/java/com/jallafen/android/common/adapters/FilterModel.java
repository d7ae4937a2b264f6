package com.jallafen.android.common.adapters;

import com.jallafen.android.common.utils.events.Signal;

import java.util.ArrayList;

/**
 * Singleton object that can be referenced to alter and respond to filtering state
 */
public class FilterModel {
	/**
	 * Dispatch happens after the field is updated, so listeners reading isFiltering() see the new
	 * value.
	 */
	public static final FilterModel instance = new FilterModel();

	private boolean filtering;

	private ArrayList<Runnable> callbacks = new ArrayList<>();

	public final Signal filteringSignal = new Signal();

	/**
	 * Private constructor to enforce Singleton pattern
	 */
	private FilterModel() {
	}

	public boolean isFiltering() {
		return filtering;
	}

	/**
	 * Repeated calls with the same value do not dispatch, so each transition is signalled once.
	 */
	public void setFiltering(boolean filtering) {
		// only set if different and dispatch if necessary
		if (this.filtering == filtering) {
			return;
		}
		this.filtering = filtering;
		filteringSignal.dispatch();
	}

}
