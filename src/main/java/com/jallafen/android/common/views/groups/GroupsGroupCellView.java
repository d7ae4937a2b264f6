/*
 * Shows one group as a list cell, filling its name, description and a square image from the
 * "group" entry of the inherited data map. The annotated view fields and setup methods are never
 * assigned or called in this class; they are left for PowerInflater, which setupUI runs through
 * inflateView. Taps on the item button read the "tap" map only at click time, so they always use
 * the data the cell holds at that moment.
 */
package com.jallafen.android.common.views.groups;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Group;
import com.jallafen.android.common.views.AsyncImageView;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

public class GroupsGroupCellView extends ItemView {
    // region Constants

    private static final String TAG = "GroupsGroupCellView";

    // endregion

    // region Local Members

    private Group group;

    // endregion

    // region PowerInflater References

    @PIView
    private ImageView caretImageView;

    @PIView
    private AsyncImageView mainImageView;

    @PIView
    private TextView nameTextView;

    @PIView
    private TextView descriptionTextView;

    // endregion

    // region Constructors

    public GroupsGroupCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    // endregion

    // region ItemView Implementation

    /**
     * This method is called when the view is initialized.
     */
    @Override
    protected void setupUI(Context context) {

        inflateView(context);

    }

    /**
     * Inflate the view using PowerInflater
     */
    private void inflateView(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_groups_cell);
    }

    /**
     * Applies the accessory color as a color filter on the image view it is handed, so the image
     * is drawn in that single tint.
     */
    @PIMethod
    private void setupCaretImageView(ImageView imageView) {
        imageView.setColorFilter(getResources().getColor(R.color.accessory_color));
    }

    @PIMethod
    private void setupItemButtonView(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing when no data is bound or the data has no "tap" map, so a
                // cell without a tap target is inert.
                if (data == null) { return; }
                Map<String, Object> tap = (Map<String, Object>) data.get("tap");
                if (tap == null) { return; }

                String action = (String) tap.get("action");
                String type = (String) tap.get("type");
                // The tap map's "value" entry becomes the item id passed along with its action and
                // type.
                String itemId = (String) tap.get("value");

                notifySelectionDelegate(action, type, itemId);
            }
        });
    }

    @Override
    public void updateMainUi() {
        // Requires a "group" entry, because the name and description are read from it without a
        // null check. The image is updated before the two text views.
        group = (Group) data.get("group");

        updateImageUI();

        String name = group.getName();
        String description = group.getDescription();

        nameTextView.setText(name);
        descriptionTextView.setText(description);
    }

    // endregion

    // region Media Implementation

    private void updateImageUI() {
        String imageUrl = group.getImageUrl();
        mainImageView.setImage(imageUrl);

        // The item image width is used for both sides, so the image is always square. The float
        // dimension is truncated by the cast, so a value of 60.75 px gives 60 x 60.
        int size = (int) getResources().getDimension(R.dimen.ex_item_image_width);
        mainImageView.resize(size, size).load();
    }

    // endregion

}
