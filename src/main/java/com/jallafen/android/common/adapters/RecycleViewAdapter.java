/*
 * Passes each RecyclerView.Adapter callback to a delegate held only weakly, so the adapter does
 * not keep the delegate alive. Once the delegate is collected, the adapter reports zero items and
 * view type 0, and binding does nothing.
 */
package com.jallafen.android.common.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jallafen.android.common.interfaces.RecycleViewAdapterDelegate;

import java.lang.ref.WeakReference;

public class RecycleViewAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    /**
     * Weak, so the owning screen can be collected while the RecyclerView still holds this adapter.
     */
    private WeakReference<RecycleViewAdapterDelegate> recycleViewAdapterDelegate;

    public RecycleViewAdapter(RecycleViewAdapterDelegate recycleViewAdapterDelegate) {
        this.recycleViewAdapterDelegate = new WeakReference<>(recycleViewAdapterDelegate);
    }

    /**
     * Returns null once the delegate has been collected; each callback below checks this first.
     */
    protected RecycleViewAdapterDelegate getRecycleViewAdapterDelegate() {
        return recycleViewAdapterDelegate.get();
    }

    @Override
    public int getItemCount() {
        if (getRecycleViewAdapterDelegate() == null) return 0;
        return getRecycleViewAdapterDelegate().getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (getRecycleViewAdapterDelegate() == null) return 0;
        return getRecycleViewAdapterDelegate().getItemViewType(position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (getRecycleViewAdapterDelegate() == null) return null;
        return getRecycleViewAdapterDelegate().onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        if (getRecycleViewAdapterDelegate() == null) return;
        getRecycleViewAdapterDelegate().onBindViewHolder(holder, position);
    }
}
