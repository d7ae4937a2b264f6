/*
 * Shows a dashboard cell with a carousel title above a horizontal list of the carousel's items,
 * and passes item taps up to this cell's own message delegate. setupUI inflates the layout and
 * then builds the inner adapter, which installs itself on the RecyclerView with a horizontal
 * layout manager. updateMainUi reads the "carousel" entry from data, sets the title and hands the
 * carousel to the adapter, which rebinds every row. Messages travel upward: each item cell reports
 * to the adapter, the adapter reports to this cell through a weak reference, and this cell relays
 * to its own delegate.
 */
package com.jallafen.android.common.fragments.dashboard.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ItemViewHolder;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.views.ItemView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class DashboardCarouselCellView extends ItemView implements MessageDelegate {

    // Defines

    private static final String TAG = "DashboardCarouselCellView";

    // Enums

    public enum Messages {
        /**
         * Sent by the adapter when an item is tapped, with the tapped carousel item as data.
         */
        showCarouselItem
    }

    // Protected properties

    @BindView(R.id.listView)
    protected RecyclerView listView;

    @BindView(R.id.textLabelView)
    protected TextView textLabelView;

    // Private properties

    private DashboardCarouselDataSource dataSource;

    // Constructor

    public DashboardCarouselCellView(Context context, MessageDelegate messageDelegate) { super(context, messageDelegate); }

    // Protected

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_dashboard_carousel_cell);
        // The adapter constructor reads listView's context and attaches to it, so this must run
        // after the layout has been set up.
        initDataSource();
    }

    @Override
    public void updateMainUi() {
        // Expects a non-null "carousel" entry; with a null entry the getTitle call throws.
        Settings.DashboardCarousel carousel = (Settings.DashboardCarousel) data.get("carousel");
        String title = carousel.getTitle();
        textLabelView.setText(title);
        // Replaces the adapter's carousel, which triggers a full rebind of the list.
        dataSource.setCarousel(carousel);
    }

    @Override
    public void handleMessage(String action, Object data) {
        // Relays messages from the adapter unchanged, including showCarouselItem.
        notifyMessageDelegate(action, data);
    }

    // Private

    private void initDataSource() {
        dataSource = new DashboardCarouselDataSource(listView, this);
    }

    // Inner classes

    public class DashboardCarouselDataSource extends RecyclerView.Adapter<ItemViewHolder> implements MessageDelegate {
        /**
         * Holds this cell only weakly; once the referent is collected, notifyMessageDelegate drops
         * messages silently.
         */
        private WeakReference<MessageDelegate> messageDelegateRef;
        private RecyclerView listView;
        private Settings.DashboardCarousel carousel;

        public DashboardCarouselDataSource(RecyclerView listView, MessageDelegate messageDelegate) {
            this.listView = listView;
            messageDelegateRef = new WeakReference<>(messageDelegate);
            Context context = listView.getContext();
            // Horizontal and not reversed, so item 0 sits at the start edge.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            linearLayoutManager.scrollToPosition(0);
            listView.setLayoutManager(linearLayoutManager);
            // Registers this adapter, so later setCarousel calls refresh this RecyclerView.
            listView.setAdapter(this);
        }

        public void setCarousel(Settings.DashboardCarousel carousel) {
            this.carousel = carousel;
            // Rebinds every visible row, because any part of the item list may have changed.
            notifyDataSetChanged();
        }

        // RecyclerView Adapter Overrides

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets a new item cell whose delegate is this adapter; the adapter ignores
            // viewType, so all rows share one cell type.
            ItemView itemView = new DashboardCarouselItemCellView(getContext(), this);
            // Width follows the item's content and height fills the carousel row.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {
            // Builds a raw map with the single "item" entry that DashboardCarouselItemCellView
            // reads; the local class captures position.
            class ItemMap extends HashMap {
                ItemMap() {
                    put("item", carousel.getItems().get(position));
                }
            }
            ItemMap itemMap = new ItemMap();
            holder.setData(itemMap);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the item up again at tap time using the position captured when the row
                    // was bound.
                    Settings.DashboardCarouselItem item = carousel.getItems().get(position);
                    notifyMessageDelegate(Messages.showCarouselItem.name(), item);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count equals the size of the current carousel's item list.
            return carousel.getItems().size();
        }

        // Implement MessageDelegate

        public void handleMessage(String action, Object data) {
            notifyMessageDelegate(action, data);
        }


        // Protected methods

        protected void notifyMessageDelegate(String action, Object data) {
            // Returns quietly when there is no reference or the delegate has been collected, so
            // taps are dropped rather than failing.
            if (messageDelegateRef == null) return;
            MessageDelegate messageDelegate = messageDelegateRef.get();
            if (messageDelegate == null) return;
            messageDelegate.handleMessage(action, data);
        }
    }
}
