/*
 * Checks PowerInflater.inflate, which inflates a layout and binds it to a plain object by name.
 * View fields receive the views whose ids match their names, and methods named onClick plus an id
 * become that view's click listener, with or without a View parameter. Private members are bound
 * as well.
 */
package com.lorretor.android.powerinflater.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.lorretor.android.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PowerInflaterTest {

    /** Binds by name to the camera layout's ids: cancel, preview, flip_camera. */
    static class CameraControls {
        private Button cancel;
        private SurfaceView preview;
        View clickedView;
        int flips;

        /**
         * The View parameter receives the clicked view, which the test compares with the cancel
         * field.
         */
        private void onClickCancel(View view) {
            clickedView = view;
        }

        /**
         * The part after onClick matches the id flip_camera exactly, underscore included, and a
         * method with no parameter is accepted.
         */
        private void onClickFlip_camera() {
            flips++;
        }
    }

    @Test
    public void bindsViewFieldsAndClickMethodsByName() {
        CameraControls controls = new CameraControls();
        View root = PowerInflater.inflate(controls, RuntimeEnvironment.getApplication(), R.layout.camera);

        assertSame(root.findViewById(R.id.cancel), controls.cancel);
        assertSame(root.findViewById(R.id.preview), controls.preview);

        controls.cancel.performClick();
        assertSame(controls.cancel, controls.clickedView);
        root.findViewById(R.id.flip_camera).performClick();
        // The click runs the method exactly once.
        assertEquals(1, controls.flips);
        // no method is named for take_picture, so it gets no listener
        assertFalse(root.findViewById(R.id.take_picture).hasOnClickListeners());
    }
}
