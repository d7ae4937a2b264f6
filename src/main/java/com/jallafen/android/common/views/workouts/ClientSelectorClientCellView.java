/*
 * Renders one client row in a client selector list. setupUI inflates the cell layout through
 * PowerInflater. updateMainUi reads the client from the shared data map and fills in the avatar
 * and the display name. The item button forwards the tap descriptor stored under "tap" to the
 * selection delegate.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Client;
import com.jallafen.android.common.views.ItemView;
import com.jallafen.android.common.views.UserMnemonicView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

public class ClientSelectorClientCellView extends ItemView {
    @PIView UserMnemonicView userMnemonicView;
    @PIView private TextView nameLabelView;

    private static final String TAG = "ClientSelectorClientCellView";

    public ClientSelectorClientCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_client_selector_client_cell);
    }

    /**
     * Tints the caret image with the accessory color so it matches the other row accessories.
     */
    @PIMethod private void setupCaretImageView(ImageView imageView) {
        imageView.setColorFilter(getResources().getColor(R.color.accessory_color));
    }

    @PIMethod private void setupItemButtonView(Button buttonView) {
        buttonView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap on a cell that has no data map, or whose map has no "tap" entry, is
                // ignored rather than reported.
                if (data == null) {
                    return;
                }

                // The "tap" entry carries the action, type and value strings that become the three
                // arguments of notifySelectionDelegate, with the value passed on as the index
                // path. A key missing from the entry is forwarded as null.
                Map<String, String> tap = (Map<String, String>)data.get("tap");
                if (tap == null) {
                    return;
                }

                String action = tap.get("action");
                String type = tap.get("type");
                String indexPath = tap.get("value");
                notifySelectionDelegate(action, type, indexPath);
            }
        });
    }

    public void updateMainUi() {
        // Expects a Client under "client". displayName is called without a null check, so the map
        // must carry a client before this runs.
        Client client = (Client)data.get("client");
        userMnemonicView.setClient(client);
        nameLabelView.setText(client.displayName());
    }

    @PIMethod private void setupNameLabelView(TextView labelView) {
    }
}
