package com.jallafen.android.common.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.view.ViewConfigurationCompat;

import com.jallafen.android.common.R;
import com.jallafen.android.common.utils.ViewUtils;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.lang.ref.WeakReference;

/**
 * A LinearLayout which is custom made to look like a simple stylized text field
 * that supports having a persistent label with an editable text field with a hint.
 *
 * This view also supports catching a press event that has a unit of distance.
 */
public class DSEditTextDistance extends DSEditText {

    @PIView
    private ViewGroup inputWrapperView;

    @PIView
    private Button toggleButtonView;

    /**
     * Constructs a new {@code DSEditTextDistance}.
     * @param context The context this {@code DSEditTextDistance} will be attached to
     * @param attrs Any XML attributes supported for this {@code DSEditTextDistance}
     */
    public DSEditTextDistance(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructs a new {@code DSEditTextDistance}.
     * @param context The context this {@code DSEditTextDistance} will be attached to
     */
    public DSEditTextDistance(final Context context) {
        super(context);
    }

    /**
     * Constructs a new {@code DSEditTextDistance}.
     * @param context The context this {@code DSEditTextDistance} will be attached to
     * @param attrs Any XML attributes supported for this {@code DSEditTextDistance}
     * @param defStyle Any XML style attributes supported for this {@code DSEditTextDistance}
     */
    public DSEditTextDistance(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupUI(final Context context) {
        // Inflates from a layout instead of building children by hand; this runs during the
        // superclass constructor, so this class's own field initializers have not run yet.
        PowerInflater.inflate(this, context, R.layout.view_edit_text_distance);
        setOrientation(LinearLayout.HORIZONTAL);

        if (isInEditMode()) {
            return;
        }
        // Resets to whole numbers on every setup; setAsDecimal must be called afterwards for
        // decimals.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        getInputEditText().setFocusable(true);
    }

    @PIMethod
    private void setupInputWrapperView(final ViewGroup view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private float mPreviousX;
            private boolean wasFromMove = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The down position and MOVE both use raw getX, so the drag distance
                    // compares values in the same units.
                    mPreviousX = event.getX();
                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!wasFromMove) {
                            ViewUtils.showKeyboard(view.getContext());
                            DSEditText selectionEditText = DSEditTextDistance.this;
                            selectionEditText.getInputEditText().requestFocus();
                            selectionEditText.getInputEditText().setText("");
                        }
                        wasFromMove = false;
                        return false;
                    } else {
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            // If previousX is equals to zero, the event is the first one
                            // of SCROLL, and we want to ignore it
                            if (mPreviousX != 0) {
                                final float deltaX = Math.abs(event.getX() - mPreviousX);
                                final ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
                                final int scaledPagingTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(viewConfiguration);
                                if (deltaX > scaledPagingTouchSlop) {
                                    wasFromMove = true;
                                }
                            }
                            return false;
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * PowerInflater handler for the toggle button of the {@link DSEditTextDistance}
     * @param toggleButtonView The {@code Button} in the {@link DSEditTextDistance}
     */
    @PIMethod
    private void onClickToggleButtonView(final Button toggleButtonView) {
        notifyDelegate();
    }

    /**
     * PowerInflater handler for the focus button of the {@link DSEditTextDistance}
     * @param focusButtonView The {@code Button} in the {@link DSEditTextDistance}
     */
    @PIMethod
    private void onClickFocusButtonView(final Button focusButtonView) {
        ViewUtils.showKeyboard(getContext());

        input.requestFocus();
        input.setText("");
    }

    /// Distance Delegate

    private WeakReference<EditTextDistanceDelegate> delegateRef;

    /**
     * Interface for a {@code DSEditTextDistance} that will notify when the toggle button
     * is pressed
     */
    public interface EditTextDistanceDelegate {
        /**
         * The message that will notify the delegate that the toggle button was pressed
         * @param button The view that was pressed
         */
        void onDistanceUnitPress(View button);
    }

    /**
     * Sets the {@link EditTextDistanceDelegate} which will receive the toggle button presses
     * @param delegate The {@link EditTextDistanceDelegate} to be added to the {@link DSEditTextDistance}
     */
    public void setEditTextDistanceDelegate(final EditTextDistanceDelegate delegate) {
        // Held weakly so this view does not keep its delegate alive; a collected delegate silently
        // gets no presses.
        this.delegateRef = new WeakReference<>(delegate);
    }

    /**
     * Will notify the {@link EditTextDistanceDelegate} that a button was pressed
     */
    private void notifyDelegate() {
        if (this.delegateRef == null) {
            return;
        }
        final EditTextDistanceDelegate delegate = this.delegateRef.get();
        if (delegate == null) {
            return;
        }

        delegate.onDistanceUnitPress(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Unlike the parent, touches pass to children so the toggle and focus buttons get their
        // clicks.
        return false;
    }
}
