/*
 * A base FrameLayout whose three constructors each call the subclass's setupUI. It passes string
 * messages to a MessageDelegate that it holds only through a weak reference, so the view does not
 * keep the delegate alive. Because setupUI runs inside the superclass constructor, subclass field
 * initializers have not yet run when it is called.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.jallafen.android.common.interfaces.MessageDelegate;

import java.lang.ref.WeakReference;

public abstract class IBView extends FrameLayout {

    private static String TAG = "IBView";

    protected WeakReference<MessageDelegate> messageDelegateRef;

    public IBView(Context context) {
        super(context);
        setupUI(context);
    }

    public IBView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public IBView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    abstract protected void setupUI(final Context context);

    public MessageDelegate getMessageDelegate() {
        return messageDelegateRef.get();
    }

    public void setMessageDelegate(MessageDelegate delegate) {
        this.messageDelegateRef = new WeakReference<>(delegate);
    }

    /**
     * When no delegate has been set, or the one set has been garbage collected, the message is
     * logged at info level as "msg:data" and dropped. For example, a hollow button tap logs
     * "hollowButtonPressed:null".
     */
    @SuppressWarnings("SameParameterValue")
    protected void notifyMessageDelegate(String msg, Object data) {
        if (messageDelegateRef == null) {
            Log.i(TAG, msg + ":" + data);
            return;
        }

        MessageDelegate messageDelegate = messageDelegateRef.get();
        if (messageDelegate == null) {
            Log.i(TAG, msg + ":" + data);
            return;
        }

        messageDelegate.handleMessage(msg, data);
    }

}
