/*
 * Shows one carousel item: its name, its details and an image that Picasso loads from the item's
 * URL, with the clipboard placeholder shown while loading and on error. updateMainUi first blanks
 * all three views so a recycled cell never keeps the previous item's content, then fills them from
 * the "item" entry of data when it is present.
 */
package com.jallafen.android.common.fragments.dashboard.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.views.ItemView;
import com.squareup.picasso.Picasso;

public class DashboardCarouselItemCellView extends ItemView {

    // Defines

    private static final String TAG = "DashboardCarouselItemCellView";

    // Protected properties

    @BindView(R.id.itemImageView)
    protected ImageView itemImageView;

    @BindView(R.id.nameLabelView)
    protected TextView nameLabelView;

    @BindView(R.id.detailsLabelView)
    protected TextView detailsLabelView;


    // Constructor

    public DashboardCarouselItemCellView(Context context, MessageDelegate messageDelegate) { super(context, messageDelegate); }

    // Protected

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_dashboard_carousel_item_cell);
    }

    @Override
    public void updateMainUi() {
        // The reset comes before the lookup, so a null item leaves the cell empty.
        nameLabelView.setText(null);
        detailsLabelView.setText(null);
        itemImageView.setImageBitmap(null);
        // The adapter puts this entry in the map it builds for each row.
        Settings.DashboardCarouselItem item = (Settings.DashboardCarouselItem) data.get("item");
        if (item != null) {
            nameLabelView.setText(item.getName());
            detailsLabelView.setText(item.getDetails());
            // The load is asynchronous; the placeholder fills the image view until the bitmap
            // arrives or the request fails.
            Picasso.get().load(item.getImageUrl())
                    .placeholder(R.drawable.placeholder_clipboard)
                    .error(R.drawable.placeholder_clipboard)
                    .into(itemImageView);
        }
    }
}
