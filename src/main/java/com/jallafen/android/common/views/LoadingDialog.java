/*
 * A translucent, non-cancelable dialog that shows a spinner and a message while work runs. It then
 * shows an image with a final, error or timeout message for DISMISS_DELAY before closing itself.
 * show starts a timeout on a Handler; dismiss, showError and the timeout each switch to the image
 * and post a delayed close. isSuccess stops a late error or timeout from replacing a completed
 * result. The setters return the dialog so calls can be chained before show.
 */
package com.jallafen.android.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class LoadingDialog extends Dialog {

    public static final long TIME_OUT = 20000L;
    public static final long DISMISS_DELAY = 2000L;

    /**
     * Created on the constructing thread's looper, so every delayed run executes on that thread.
     */
    private Handler mDismisser = new Handler();
    private String mInitialMessage;
    private String mFinalMessage = "";
    private long mTimeOut = TIME_OUT;
    private boolean isSuccess = false;
    private boolean isShown = false;

    @PIView private ProgressBar progressBar;
    @PIView private ImageView image;
    @PIView private TextView message;

    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(PowerInflater.inflate(this, context, R.layout.view_dialog_loading));
        setCancelable(false);
    }

    /**
     * Shows the text now and also stores it, because show resets the message to this text.
     */
    public LoadingDialog setMessage(String initialMessage) {
        mInitialMessage = initialMessage;
        message.setText(initialMessage);
        return this;
    }

    public LoadingDialog setFinalMessage(String finalMessage) {
        mFinalMessage = finalMessage;
        return this;
    }

    public LoadingDialog setImage(int res) {
        image.setImageResource(res);
        return this;
    }

    public LoadingDialog setTimeOut(long timeOut) {
        mTimeOut = timeOut;
        return this;
    }

    public void showError(String error) {
        if (!isSuccess) {
            progressBar.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            message.setText(error);
            isShown = false;
            mDismisser.postDelayed(mDismissRun, DISMISS_DELAY);
        }
    }

    /**
     * Clears any pending close or timeout from an earlier session, resets isSuccess, sets width
     * and height on a copy of the current window attributes, and arms the timeout. With the
     * default timeout and no dismiss, the timeout text appears at 20000 ms and the dialog closes
     * at 22000 ms.
     */
    @Override
    public void show() {
        super.show();

        if (isShown) {
            dismissSuper();
            isShown = false;
            return;
        } else {
            isShown = true;
        }

        isSuccess = false;

        setCancelable(false);

        progressBar.setVisibility(View.VISIBLE);
        image.setVisibility(View.GONE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = DeviceInfo.dip(250, getContext());
        params.height = DeviceInfo.dip(250, getContext());
        getWindow().setAttributes(params);

        mDismisser.removeCallbacks(mDismissRun);
        mDismisser.removeCallbacks(mDismiss);

        message.setText(mInitialMessage);
        mDismisser.postDelayed(mDismiss, mTimeOut);
    }

    /**
     * Does not close at once. It shows the image and the final message, allows cancel, and marks
     * success so the pending timeout does nothing. The dialog then closes after DISMISS_DELAY.
     */
    @Override
    public void dismiss() {
        progressBar.setVisibility(View.GONE);
        image.setVisibility(View.VISIBLE);
        message.setText(mFinalMessage);
        setCancelable(true);

        isSuccess = true;
        isShown = false;

        mDismisser.postDelayed(mDismissRun, DISMISS_DELAY);
    }

    /**
     * Closes immediately, without the final message or the delay.
     */
    public void dismissSuper() {
        super.dismiss();
        isShown = false;
    }

    private Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            if (!isSuccess) {
                progressBar.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                message.setText("Request took too long to complete");
                isShown = false;
                mDismisser.postDelayed(mDismissRun, DISMISS_DELAY);
            }
        }
    };

    /**
     * Performs the real close by calling Dialog.dismiss directly, which bypasses this class's
     * delayed override.
     */
    private Runnable mDismissRun = new Runnable() {
        @Override
        public void run() {
            try {
                LoadingDialog.super.dismiss();
            } catch (Throwable t) {}
        }
    };

}
