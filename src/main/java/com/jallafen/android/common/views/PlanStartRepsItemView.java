/*
 * Renders one row of a plan-start form from a shared Map. setupUI copies the map's name and count
 * into labels, appends RM to the count and shows the weight unit string. The value field writes
 * what the user types back into the same Map under the key value. Because the map passed in is
 * kept by reference, the caller reads the entered value from its own map; the view returns
 * nothing.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.utils.UnitsWrapper;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.HashMap;
import java.util.Map;

public class PlanStartRepsItemView extends LinearLayout {

    private static final String TAG = PlanStartRepsItemView.class.getSimpleName();
    /**
     * Raw map holding name and count, plus an Integer under value after any edit; it is shared
     * with whoever built the view.
     */
    protected Map mItem;

    @PIView
    private TextView nameTextView;
    @PIView
    private TextView countTextView;
    @PIView
    private TextView unitTextView;

    public PlanStartRepsItemView(Context context, Map item) {

        super(context);

        // store item
        this.mItem = item;

        setupUI(context);

    }

    /**
     * Inflating from XML starts with an empty map, so setupUI shows no name and a missing count.
     */
    public PlanStartRepsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mItem = new HashMap();
        setupUI(context);
    }

    public PlanStartRepsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mItem = new HashMap();
        setupUI(context);
    }

    protected void setupUI(Context context) {

        PowerInflater.inflate(
            this,
            context,
            R.layout.view_plan_start_reps_item
        );

        nameTextView.setText(
            (String) mItem.get("name")
        );

        // String concatenation turns the count into text, so a count of 5 shows as 5RM.
        countTextView.setText(
            mItem.get("count") + "RM"
        );

        unitTextView.setText(
            UnitsWrapper.getWeightUnitsString()
        );

    }

    @PIMethod
    private void setupValueEditText(final EditText view) {
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // intentionally unimplemented
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // intentionally unimplemented
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Parses the whole current text on every edit. Typing 1 then 2 stores 1 and then
                // 12. Clearing the field, or entering text that is not an int such as abc or a
                // number past Integer.MAX_VALUE, lands in the catch and stores 0.
                try {
                    mItem.put(
                        "value",
                        Integer.parseInt(
                            view.getText().toString()
                        )
                    );
                } catch (Exception e) {
                    mItem.put("value", 0);
                }
            }
        });
    }

}
