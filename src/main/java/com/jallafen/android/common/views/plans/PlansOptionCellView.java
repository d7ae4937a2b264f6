/*
 * Renders a tappable option row with a text label and a tinted caret. The label comes from the
 * data map's "text" entry, and any tap on the row button reports the same fixed selection to the
 * delegate.
 */
package com.jallafen.android.common.views.plans;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class PlansOptionCellView extends ItemView {

	private static final String TAG = PlansOptionCellView.class.getSimpleName();

	@PIView private TextView textView;
	
    public PlansOptionCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plans_option_cell);
    }

    @PIMethod
    private void setupCaretImageView(ImageView imageView){
    	// The caret is tinted with the accessory color through a color filter rather than a
    	// separate colored image.
    	imageView.setColorFilter(getResources().getColor(R.color.accessory_color));	
	}	

    @PIMethod
	private void setupItemButtonView(Button buttonView){
        buttonView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The arguments are constant and not taken from data, so these three values alone
				// cannot tell which option row was pressed.
				PlansOptionCellView.this.notifySelectionDelegate("pressed","button","other");
			}
		});
	}
    
    @Override
    public void updateMainUi(){
        // The "text" entry must be a String or absent, since it is cast directly.
        textView.setText((String) data.get("text"));
    }

}
