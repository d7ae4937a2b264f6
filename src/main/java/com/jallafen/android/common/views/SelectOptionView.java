/*
 * A selectable list row with an image, a label and a check mark, all filled from the inherited
 * data map. updateMainUi reads "imageUrl", "label" and "selected" from that map. Tapping the
 * select button sends the row's "value" to the selection delegate under the keys "selected" and
 * "option".
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.android.material.imageview.ShapeableImageView;
import com.joanzapata.iconify.widget.IconTextView;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

public class SelectOptionView extends ItemView {
    private static final String TAG = "SelectOptionView";

    @PIView
    private IconTextView selectionImageView;

    @PIView
    private TextView textView;

    @PIView
    private ShapeableImageView mainImageView;


    public SelectOptionView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_select_option);
    }

    @Override
    public void updateMainUi() {
        String imageUrl = (String) data.get("imageUrl");
        // Cancels a load still pending from an earlier updateMainUi call before resetting the
        // image. Without this, a slow earlier request could overwrite this row's image.
        Picasso.get().cancelRequest(mainImageView);
        this.mainImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_image_placeholder));
        // A blank or null URL keeps the placeholder. Otherwise Picasso loads the URL and shows the
        // placeholder both while loading and on error.
        if (StringUtils.isNotBlank(imageUrl)) {
            Picasso.get()
                    .load(imageUrl)
                    .placeholder(R.drawable.profile_image_placeholder)
                    .error(R.drawable.profile_image_placeholder)
                    .into(mainImageView);
        }

        String label = (String) data.get("label");
        this.textView.setText(label);

        Boolean selected = (Boolean) data.get("selected");
        // A missing "selected" entry throws NullPointerException on unboxing. INVISIBLE, not GONE,
        // keeps the mark's space so the row layout does not shift.
        this.selectionImageView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    @PIMethod
    private void setupSelectButtonView(Button buttonView) {
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = (String) data.get("value");
                notifySelectionDelegate("selected", "option", value);
            }
        });
    }
}
