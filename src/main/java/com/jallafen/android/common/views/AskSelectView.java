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
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

/**
 * AskSelectView shows the current choice of a field that is picked on another screen (the
 * recipient of a new conversation).
 *
 * data fields used
 * "description":String whats shown in the label.
 * "label":String the chosen option's name; without one the "prompt" shows.
 * "value":String the chosen option's value.
 * "imageUrl":String the chosen option's image.
 * "prompt":String shown while nothing is chosen.
 *
 * notifySelection uses the following notifications: ("pressed", "button", "recipient")
 *
 */

@SuppressWarnings("HardCodedStringLiteral")
public class AskSelectView extends ItemView {

    private static final String TAG = AskSelectView.class.getSimpleName();
    @PIView private TextView labelTextView;
    @PIView private TextView valueTextView;
    @PIView private ShapeableImageView mainImageView;

    public AskSelectView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate delegate, MessageDelegate msgDelegate) {
        super(context, delegate, msgDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_ask_select);
    }

    @Override
    public void updateMainUi() {
        // The casts need String values; any other type in data throws ClassCastException.
        labelTextView.setText((String) data.get("description"));

        String label = getLabel();
        // A blank label, not only a missing one, shows the prompt.
        valueTextView.setText(StringUtils.isNotBlank(label) ? label : (String) data.get("prompt"));

        // Cancels the earlier load first, so an image still loading for a previous choice cannot
        // replace this one.
        Picasso.get().cancelRequest(mainImageView);
        // Reset to the placeholder, so a cleared choice or a blank imageUrl does not keep the old
        // photo.
        mainImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_image_placeholder));
        String imageUrl = getImageUrl();
        if (StringUtils.isNotBlank(imageUrl)) {
            Picasso.get()
                    .load(imageUrl)
                    .placeholder(R.drawable.profile_image_placeholder)
                    .error(R.drawable.profile_image_placeholder)
                    .into(mainImageView);
        }
    }

    @PIMethod
    private void setupSelectButtonView(Button buttonView) {
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // These three strings are what the selection delegate receives, as listed in the
                // class comment.
                notifySelectionDelegate("pressed", "button", "recipient");
            }
        });
    }

    /**
     * The getters read data on each call, so they follow the latest update.
     */
    public String getLabel() {
        return (String) data.get("label");
    }

    public String getValue() {
        return (String) data.get("value");
    }

    public String getImageUrl() {
        return (String) data.get("imageUrl");
    }

}
