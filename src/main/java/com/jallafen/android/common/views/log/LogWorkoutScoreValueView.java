/*
 * A base FrameLayout for one cell of a workout score row. Each constructor calls setupUI, so
 * subclasses build their views while the superclass is still constructing, before their own field
 * initializers run. setData stores the map and calls updateMainUi to redraw from it.
 * notifyMessageDelegate forwards messages to a weakly held delegate.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jallafen.android.common.interfaces.MessageDelegate;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class LogWorkoutScoreValueView extends FrameLayout
{
    /**
     * The delegate is held weakly, so this view does not keep it alive; once it is collected,
     * messages are dropped.
     */
    protected WeakReference<MessageDelegate> messageDelegateRef;
    /**
     * Stays null until setData, so updateMainUi must not be called before then.
     */
    protected Map<String, Object> data;

    public LogWorkoutScoreValueView(Context context)
    {
        super(context);

        setupUI(context);
    }

    public LogWorkoutScoreValueView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setupUI(context);
    }

    public LogWorkoutScoreValueView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setupUI(context);
    }

    public void setMessageDelegate(MessageDelegate messageDelegate)
    {
        this.messageDelegateRef = new WeakReference<>(messageDelegate);
    }

    public void setData(Map<String, Object> data)
    {
        // The caller's map is kept by reference, so later changes to it are seen by the next
        // updateMainUi.
        this.data = data;

        updateMainUi();
    }

    protected void notifyMessageDelegate(String message, Object data)
    {
        if (messageDelegateRef != null)
        {
            if (messageDelegateRef.get() != null)
            {
                messageDelegateRef.get().handleMessage(message, data);
            }
        }
    }

    protected abstract void setupUI(Context context);

    protected abstract void updateMainUi();
}
