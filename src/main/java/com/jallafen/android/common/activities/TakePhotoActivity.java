package com.jallafen.android.common.activities;

import android.content.Context;
import android.content.Intent;

import com.lorretor.android.camera.CameraActivity;

/**
 * The camera screen: the framework's CameraActivity, which hands the photo it takes on to
 * AdjustPhotoActivity and returns that screen's result (the photo itself is in TakePhotoCache).
 */
public class TakePhotoActivity extends CameraActivity {

    /**
     * Callers add EXTRA_IS_PROGRESS to this intent to get a caption field on the adjust screen.
     */
    public static Intent getCameraIntent(Context context) {

        Intent intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra(INTENT_FORWARD_ACTIVITY_CLASS_NAME, AdjustPhotoActivity.class.getName());
        // Wait for the adjust screen's result instead of finishing straight away
        intent.putExtra(INTENT_TO_FINISH_ACTIVITY, false);
        return intent;
    }

    /**
     * Every screen started from here gets the flag. With no flag on this screen's intent it is
     * false.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        // The adjust screen asks for a caption only for progress photos
        intent.putExtra(AdjustPhotoActivity.EXTRA_IS_PROGRESS, getIntent().getBooleanExtra(AdjustPhotoActivity.EXTRA_IS_PROGRESS, false));
        super.startActivityForResult(intent, requestCode);
    }
}
