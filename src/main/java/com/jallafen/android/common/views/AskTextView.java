package com.jallafen.android.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

/**
 * AskTextView is a text view that asks for information from the user.
 *
 * data fields used
 * "description":String whats shown in the label.
 * "value":String intial value to be shown in the edit text.
 * "editTextViewHeight": Integer height of the edit text view in dp.
 *
 * notifySelection uses the following notifications: ("changed", "text", "")
 *
 */

@SuppressWarnings("HardCodedStringLiteral")
public class AskTextView extends ItemView implements TextWatcher {

    private static final String TAG = AskTextView.class.getSimpleName();
    @PIView private TextView labelTextVew;
    @PIView private EditText editTextView;
    /**
     * Instantiate a new instance of <code>AskTextView</code> and associate it with the supplied
     * <code>LegacyScreenDataSourceAdapter.SelectionDelegate</code> and <code>MessageDelegate</code>.
     *
     * @param context    The current context
     * @param delegate   The delegate that will be notified when the selection changes
     * @param msgDelegate The delegate that will receive message callbacks
     */
    public AskTextView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate delegate, MessageDelegate msgDelegate) {
        super(context, delegate, msgDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_ask_text);
    }

    @Override
    public void updateMainUi() {
        String addressString = (String) data.get("description");
        labelTextVew.setText(addressString);

        String value = (String) data.get("value");
        // A missing "value" leaves whatever text the field already holds, so rebinding without a
        // value keeps the user's typing.
        if (value != null) {
            // The watcher is detached while the stored value is written so that filling the field
            // from data does not report a user "changed" selection back to the delegate.
            editTextView.removeTextChangedListener(this);
            editTextView.setText(value);
            editTextView.addTextChangedListener(this);
        }

        // "editTextViewHeight" is cast and passed straight through, so the data map must always
        // carry it as an Integer in dp.
        Integer height = (Integer) data.get("editTextViewHeight");
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editTextView.getLayoutParams();
        layoutParams.height = DeviceInfo.dp(height);
        editTextView.setLayoutParams(layoutParams);
    }

    /////////////////////
    // TextWatcher
    /////////////////////
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Not used
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Not used
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Fires on every edit, one notification per keystroke; the delegate reads the text through
        // getValue rather than from the payload.
        notifySelectionDelegate("changed", "text", "");
    }

    // Utilities

    @PIMethod(id = R.id.editTextView)
    private void setupTextView(EditText editText) {
        // Bound by PowerInflater when the edit text is inflated, which is what registers this view
        // as its watcher in the first place.
        editText.addTextChangedListener(this);
    }

    public String getValue() {
        return editTextView.getText().toString();
    }

}
