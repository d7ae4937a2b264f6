/*
 * Wraps an ItemView as a RecyclerView holder and passes a row's data map on to that view.
 */
package com.jallafen.android.common.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.jallafen.android.common.views.ItemView;

import java.util.Map;

public class ItemViewHolder extends RecyclerView.ViewHolder {

	public ItemViewHolder(ItemView itemView) {
		super(itemView);
	}

	public void setData(Map item) {
		((ItemView) itemView).setData(item);
	}
}
