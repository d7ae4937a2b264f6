package com.jallafen.android.common.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Event;

import java.lang.ref.WeakReference;

import org.joda.time.DateTime;

/**
 * <p>
 *     This class is an abstract LinearLayout that is a view for a date cell.
 *     It should be used as a container for other cell views that extend it.
 * </p>
 * 
 * <p>
 *     Extending must also set the dates so that the view knows which cell is represents.
*/
public abstract class DashboardEventCellView extends LinearLayout {

    /** Event associated with the view */
    protected Event event;

    /** Date associated with the cell the view */
    protected DateTime mDate;

    /** Reference to the MessageDelegate that will receive the message callbacks */
    protected WeakReference<MessageDelegate> messageDelegateRef;

    /**
     * Default constructor for the cell view
     * @param context The Android context
     * @param delegate Reference to the delegate that will receive message callbacks
     */
    public DashboardEventCellView(final Context context, final MessageDelegate delegate) {
        super(context);
        // Held weakly so a cell does not keep its delegate alive after that owner is gone.
        messageDelegateRef = new WeakReference<>(delegate);
    }

    /**
     * Set the event for the cell view and update the UI from it.
     * @param inEvent The event to set as the model and the data source
    */
    public void setEvent(final Event inEvent) {
        this.event = inEvent;
        // Redraws at once, so subclasses must be able to draw a null event.
        this.updateMainUi();
    }

    /**
     * Get an event for that date or {@code null} if there isn't one
     * @return The date's {@code Event}
     */
    public Event getEvent() {
        return this.event;
    }

    /**
     * Used for setting the date that this cell view represents
     * @param mDate The {@code DateTime}
     */
    public void setDate(final DateTime mDate) {
        // Setting the date does not redraw; call setEvent afterwards to refresh the cell.
        this.mDate = mDate;
    }

    /**
     * Returns the current date associated with this cell view
     * @return The {@code DateTime} object representing the cell's date
     */
    public DateTime getDate() {
        return this.mDate;
    }

    /**
     * Called to update the UI so that is is using the current information in the {@code Event}
     */
    protected abstract void updateMainUi();


    /**
     * Returns a colorized {@link Drawable} of an exclamation point
     * @return The exclamation point {@code Drawable}
     */
    protected Drawable getExclamationDrawable() {
        // Each call returns a new tinted drawable from resources; the SRC_ATOP filter colours only
        // the mask's opaque pixels.
        Drawable exclamation = getResources().getDrawable(R.drawable.completion_exclamation_mask);
        exclamation.setColorFilter(getResources().getColor(R.color.exclamation_color), PorterDuff.Mode.SRC_ATOP);
        return exclamation;
    }

    /**
     * Returns a colorized {@link Drawable} of a checkmark
     * @return The checkmark {@code Drawable}
     */
    protected Drawable getCheckmarkDrawable() {
        Drawable checkmark = getResources().getDrawable(R.drawable.completion_checkmark_mask);
        checkmark.setColorFilter(getResources().getColor(R.color.checkmark_color), PorterDuff.Mode.SRC_ATOP);
        return checkmark;
    }
}
