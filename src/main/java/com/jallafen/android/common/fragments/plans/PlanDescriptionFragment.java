/*
 * Shows a plan's title and HTML description, both passed as fragment arguments, in a TextView
 * added in code to the layout's scroll view. Links in the text go through
 * CustomLinkMovementMethod, which reports back to this fragment. The fragment shows the loading
 * indicator while a link is handled and hides it when the link is done.
 */
package com.jallafen.android.common.fragments.plans;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.utils.CustomLinkMovementMethod;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIView;

public class PlanDescriptionFragment extends AppFragment implements CustomLinkMovementMethod.OnLinkClickListener{
    private static final String TAG = "PlanDescriptionFragment";

    /**
     * Filled from the fragment argument named "Title"; the description below comes from
     * "Description".
     */
    @PIArg(argName = "Title")
    private String title;

    @PIArg(argName = "Description")
    private String description;

    @PIView
    private ScrollView rootView;

    /**
     * Created along with the fragment, so it posts to the looper of the thread that constructed
     * the fragment.
     */
    private Handler mHandler = new Handler();

    //--------------------------------------------------------------------------------
    //  Fragment Lifecycle Methods
    //--------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is in place while the base class's onCreate runs.
        this.setLoadArgs(true);
        super.onCreate(savedInstanceState);
        //Assign XML resource file with PowerInflater
        mLayout = R.layout.view_empty_template;
        mTitle = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate UI
        getMainActivity().getSupportActionBar().show();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading indicator starts hidden; link clicks turn it back on.
        this.setShowLoad(false);
        // The dynamically created object
        TextView htmlTextView = new TextView(this.getMainActivity());
        // Setting the objects properties
        CustomLinkMovementMethod linkMovementMethod = CustomLinkMovementMethod.getInstance();
        // The listener is set on the instance returned by getInstance, and that same instance
        // becomes the text view's movement method.
        linkMovementMethod.setLinkListener(this);
        htmlTextView.setMovementMethod(linkMovementMethod);
        // The description is parsed as HTML: tags become styled spans and anchors become clickable
        // links.
        htmlTextView.setText(Html.fromHtml(description));
        // Padding is in raw pixels, 30 on every side, not scaled for screen density.
        htmlTextView.setPadding(30, 30, 30, 30);
        htmlTextView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Add htmlTextView to Layout
        rootView.addView(htmlTextView);
        rootView.setBackgroundColor(Color.WHITE);
    }

    //--------------------------------------------------------------------------------
    //  OnLinkClickListener Methods
    //--------------------------------------------------------------------------------

    @Override
    public void onLinkClick(String url) {
        // The change is posted through mHandler instead of being applied inside the callback, so
        // it runs on the handler's looper.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setShowLoad(true);
            }
        });
    }

    @Override
    public void onLinkDone() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setShowLoad(false);
            }
        });
    }
}
