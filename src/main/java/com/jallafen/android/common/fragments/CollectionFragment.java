package com.jallafen.android.common.fragments;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jallafen.android.common.R;

/**
 * ScreenFragment whose content is a list: the layout holds the four panels and a RecyclerView with
 * id listView, which the subclass hands to its CollectionDataSource.
 */
public class CollectionFragment extends ScreenFragment {

    /**
     * Set by CollectionFragment_ViewBinding and null again after unbind.
     */
    @BindView(R.id.listView) protected RecyclerView listView;
}
