/*
 * A LinearLayout base for data-driven list items. A raw Map is set through setData, which then
 * calls the updateMainUi hook, and a tap becomes a message for a MessageDelegate. Both delegates
 * are held by weak references, and the selection delegate is only set by the three-argument
 * constructor. Every constructor calls the empty setupUI(Context); the two-argument setupUI
 * inflates a layout, binds ButterKnife fields and installs the tap handler.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ItemView extends LinearLayout {

    private static final String TAG = "ItemView";

    private WeakReference<LegacyScreenDataSourceAdapter.SelectionDelegate> selectionDelegateRef;
    private WeakReference<MessageDelegate> messageDelegateRef;
    /**
     * Raw map describing the item; its "tap" entry drives the click handler.
     */
    protected Map data;

    public ItemView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context);
        this.selectionDelegateRef = new WeakReference<>(selectionDelegate);
        this.messageDelegateRef = new WeakReference<>(messageDelegate);
        setupUI(context);
    }

    public ItemView(Context context, MessageDelegate messageDelegate) {
        super(context);
        this.messageDelegateRef = new WeakReference<>(messageDelegate);
        setupUI(context);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(final Context context, final int layoutId) {
        ButterKnife.bind(this, LayoutInflater.from(context)
                .inflate(layoutId, this, true));

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads data["tap"] as a map and sends its "message" and "data" entries. For
                // {"tap": {"message": "open", "data": 5}}, the delegate gets handleMessage("open",
                // 5). A map without "tap" makes the tap do nothing.
                final Map<String, ?> tapTarget = (Map<String, ?>) data.get("tap");
                if (tapTarget == null) {
                    return;
                }

                final String message = (String) tapTarget.get("message");
                final Object messageData = tapTarget.get("data");
                notifyMessageDelegate(message, messageData);
            }
        });
    }

    protected LegacyScreenDataSourceAdapter.SelectionDelegate getSelectionDelegate() {
        return selectionDelegateRef.get();
    }

    protected MessageDelegate getMessageDelegate() {
        return messageDelegateRef.get();
    }

    protected void setupUI(final Context context) {

    }

    public Map getData() {
        return data;
    }

    /**
     * Replaces the map and lets updateMainUi redraw from it.
     */
    public void setData(Map data) {
        this.data = data;
        updateMainUi();
    }

    public void updateMainUi() {

    }

    /**
     * Returns silently when no selection delegate was given or the one given has been collected.
     */
    @SuppressWarnings("SameParameterValue")
    protected void notifySelectionDelegate(String group, String message, String data) {
        if (selectionDelegateRef == null) {
            return;
        }

        LegacyScreenDataSourceAdapter.SelectionDelegate delegate = selectionDelegateRef.get();
        if (delegate == null) {
            return;
        }
        delegate.selected(group, message, data);
    }

    @SuppressWarnings("SameParameterValue")
    protected void notifyMessageDelegate(String msg, Object data) {
        if (messageDelegateRef == null) {
            return;
        }

        MessageDelegate messageDelegate = messageDelegateRef.get();
        if (messageDelegate == null) {
            return;
        }

        messageDelegate.handleMessage(msg, data);
    }

    /**
     * Behaves the same as notifyMessageDelegate.
     */
    protected void postMessage(String msg, Object data) {
        if (messageDelegateRef == null) {
            return;
        }

        MessageDelegate messageDelegate = messageDelegateRef.get();
        if (messageDelegate == null) {
            return;
        }

        messageDelegate.handleMessage(msg, data);
    }

}
