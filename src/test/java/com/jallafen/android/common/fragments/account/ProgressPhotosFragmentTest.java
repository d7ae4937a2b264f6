/*
 * Walks a progress-photo upload that starts from the profile's Progress Photos grid. The add
 * menu's Take photo item starts the camera activity, a faked preview surface and autofocus let it
 * take a picture, and the adjust screen takes a caption. The results are then handed back up to
 * the main activity, which uploads the photo. The stub server's store is read for the new record,
 * its caption and a URL that serves a PNG, and the grid is polled until it shows a third photo.
 * Setup logs in, opens the grid and waits for the two seeded photos, so every count here starts at
 * 2.
 */
package com.jallafen.android.common.fragments.account;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.AdjustPhotoActivity;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.activities.TakePhotoActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressPhotosFragmentTest {

    private StubServer server;
    private MainActivity main;

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    @Before
    public void setUp() {
        server = startServer();
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        waitUntil("the first tab", () -> currentScreen(main) != null);
        selectTab(main, "Profile");
        waitUntil("the profile menu", () -> hasText(main, "Progress Photos"));
        tapText(main, "Progress Photos");
        waitUntil("the photo grid", () -> gridSize() == 2);
    }

    @After
    public void tearDown() {
        finishActivities();
    }

    @Test
    public void aPhotoTakenWithTheCameraIsUploadedWithItsCaption() throws IOException {
        // The host's camera: one camera at the back
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Robolectric reports no cameras until one is registered, so a back-facing camera with id
        // 0 is added before the camera screen opens.
        ShadowCamera.addCameraInfo(0, back);
        // Granted up front so the activity's camera permission check passes without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        tapMenuItem(main, R.id.add);
        tapListItem("Take photo");
        TakePhotoActivity camera = followStartedActivity(main, TakePhotoActivity.class);

        // The preview surface comes up, the shutter is pressed and the lens focuses
        SurfaceView preview = camera.findViewById(R.id.preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Nothing drives the fake holder's callbacks on its own, so each registered callback is
        // told the surface exists and is 480 x 640 RGBA, which lets the preview start.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 640);
        }
        tap(camera.findViewById(R.id.take_picture));
        // The activity's private camera field is read by reflection, because the focus result must
        // be fired on that same Camera instance.
        Camera lens = ReflectionHelpers.getField(camera, "camera");
        // Firing the autofocus callback with success completes the shutter step begun by the tap
        // above.
        shadowOf(lens).invokeAutoFocusCallback(true, lens);

        // The shadow camera's picture is empty: the test hands the adjust screen an image file
        Intent adjustIntent = nextStartedActivity(camera);
        // The image is written at the path from the photoPath extra before the adjust screen is
        // launched with that same intent, so the screen opens a real file.
        writeImage(adjustIntent.getStringExtra("photoPath"));
        AdjustPhotoActivity adjust = launch(adjustIntent);
        // The caption field's visibility is asserted before typing, because a progress photo is
        // expected to take a caption.
        assertEquals("a progress photo takes a caption", View.VISIBLE, adjust.findViewById(R.id.captionEditText).getVisibility());
        type(adjust.findViewById(R.id.captionEditText), "Week 5");
        tap(adjust.findViewById(R.id.usePhotoButton));

        // Results are handed back in the reverse of the order the screens opened: adjust to
        // camera, then camera to main.
        returnResult(adjust, camera);
        returnResult(camera, main);

        // Polled because the upload runs after the results reach the main activity; the two seeded
        // photos plus this one make 3.
        waitUntil("the upload", () -> photosOnServer().size() == 3);
        // The new record is expected last, after the two seeded photos.
        JSONObject photo = photosOnServer().get(2);
        assertEquals("Week 5", photo.getString("caption"));
        // The served file must start with the PNG signature even though the test wrote a JPEG.
        assertTrue("the server serves the uploaded PNG", isPng(photo.getString("progress_url")));
        waitUntil("the new photo in the grid", () -> gridSize() == 3);
    }

    private Intent nextStartedActivity(android.app.Activity from) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the first non-null result is
        // kept in a one-element array that the lambda can assign to.
        waitUntil("the adjust screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void writeImage(String path) throws IOException {
        // A 60 x 80 bitmap in one color, saved as JPEG at quality 90, gives the adjust screen an
        // image it can decode.
        Bitmap image = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(path)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Reads the first four bytes at the URL and checks the start of the PNG signature, 0x89
     * followed by P, N, G; a read of fewer than four bytes gives false.
     */
    static boolean isPng(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            byte[] head = new byte[4];
            return in.read(head) == 4 && head[0] == (byte) 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G';
        }
    }

    private List<JSONObject> photosOnServer() {
        // Only photos of user 102, the client signed in by setUp, are counted.
        return server.store().where("progress_photos", p -> p.getLongValue("user_id") == 102);
    }

    private int gridSize() {
        RecyclerView grid = main.findViewById(R.id.listView);
        // Returns 0 while the grid or its adapter does not exist yet, so polls can start before
        // the screen is built.
        return grid == null || grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }
}
