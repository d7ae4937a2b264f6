/*
 * Grid cell for one group, showing its image and name. setupUI passes view_groups_group_cell to
 * ItemView for inflation, ButterKnife binds the two views, and updateMainUi fills them from the
 * Group stored under "group" in the cell's data map.
 */
package com.jallafen.android.common.fragments.groups.views;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Group;
import com.jallafen.android.common.views.ItemView;
import com.google.android.material.imageview.ShapeableImageView;
import com.squareup.picasso.Picasso;

//--------------------------------------------------------------------------------
//
// GroupsGroupCellView Class
//
//--------------------------------------------------------------------------------

public class GroupsGroupCellView extends ItemView {
    private static final String TAG = "GroupsGroupCellView";

    //--------------------------------------------------------------------------------
    //  UI and Data Properties
    //--------------------------------------------------------------------------------

    @BindView(R.id.groupImageView)  protected ShapeableImageView groupImageView;
    @BindView(R.id.nameTextView)    protected TextView nameTextView;

    //--------------------------------------------------------------------------------
    //  Constructor Method
    //--------------------------------------------------------------------------------

    public GroupsGroupCellView(Context context, MessageDelegate messageDelegate) {
        super(context, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_groups_group_cell);
    }

    //--------------------------------------------------------------------------------
    //  Main UI Sync Method
    //--------------------------------------------------------------------------------

    @Override
    public void updateMainUi() {
        Group group = (Group)data.get("group");
        // If the data holds no group, both views are left as they were.
        if (group == null) return;
        //Load data into view
        Picasso.get().load(group.getImageUrl()).into(groupImageView);
        // Leading and trailing whitespace is removed before display; for example, "  Runners "
        // shows as "Runners".
        nameTextView.setText(group.getName().trim());
    }
}
