/*
 * Mirrors adapter callbacks so another object can create and bind ItemViewHolders, report the item
 * count and choose a view type per position.
 */
package com.jallafen.android.common.interfaces;

import android.view.ViewGroup;

import com.jallafen.android.common.adapters.ItemViewHolder;

public interface RecycleViewAdapterDelegate {
    ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
    void onBindViewHolder(ItemViewHolder viewHolder, int position);
    int getItemCount();
    int getItemViewType(int position);
}
