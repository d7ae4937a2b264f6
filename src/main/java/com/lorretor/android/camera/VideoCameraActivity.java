/*
 * Extends CameraActivity to record video with MediaRecorder when the launching intent's "isVideo"
 * extra is true, and otherwise leaves still capture to the parent. The capture button toggles
 * recording. The first press unlocks the camera, then configures, prepares and starts the
 * recorder. The second press stops and resets the recorder and relocks the camera. Recording also
 * ends on recorder info events, which return the file path as a result or forward it to another
 * activity. Surface callbacks open the back camera and start preview, and an orientation listener
 * keeps mRotation current for the orientation hint.
 */
package com.lorretor.android.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;

import java.util.List;

public class VideoCameraActivity extends CameraActivity implements android.view.View.OnClickListener, MediaRecorder.OnInfoListener, SurfaceHolder.Callback {

    private static final String TAG = "VideoCameraActivity";

    private boolean isVideo = false;
    protected int mRotation = 0;
    protected int mWidth = 480;
    protected int mHeight = 320;
    protected boolean isRecording = false;

    protected MediaRecorder mMediaRecorder;

    /**
     * MediaRecorder needs this order: reset, setCamera, sources, output format, then size,
     * encoders and output file. Setting a source after the format throws IllegalStateException.
     * camera.unlock must come before setCamera so the recorder can use the camera.
     */
    public void setupRecorder() {
        mMediaRecorder.reset();
        // Preview is stopped on every device model except the one matched by this Build.MODEL
        // comparison.
        if (android.os.Build.MODEL.compareTo("DROID3") != 0) {
            camera.stopPreview();
        }
        camera.unlock();

        mMediaRecorder.setCamera(camera);

        // Step 2: Set the sources
        mMediaRecorder.setOnInfoListener(this);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);


        // Step 3
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // A failure to set the bit rate is swallowed, so recording continues at the recorder's
        // default rate.
        try {
            mMediaRecorder.setVideoEncodingBitRate(1000000);
        } catch (Throwable t) {
        }
        // Step 4
        try {
            // If size selection throws, the size falls back to 480x320.
            videoCameraPreviewSize(mWidth, mHeight);
        } catch (Throwable t) {
            t.printStackTrace();
            mMediaRecorder.setVideoSize(480, 320);
        }
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // After 15000 ms the recorder stops itself and reports
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to onInfo.
        mMediaRecorder.setMaxDuration(15000);
        mMediaRecorder.setOutputFile(photo.getAbsolutePath());
        try {
            // The rotation hint is applied only on the single model matched here.
            if (Build.MODEL.compareTo("SPH-D710") == 0) {
                mMediaRecorder.setOrientationHint(mRotation);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Must run after setupRecorder. Failures are only printed, so a bad prepare surfaces later
     * when takePicture calls start and takes its catch branch.
     */
    public void prepareRecorder() {

        // Step 5
        try {
            mMediaRecorder.setPreviewDisplay(previewHolder.getSurface());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Step 6
        try {
            mMediaRecorder.prepare();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Take the isVideo boolean from input, so we can work with images or video.
        isVideo = getIntent().getBooleanExtra("isVideo", false);
        super.onCreate(savedInstanceState);
        // The recorder exists before createFile runs, so later calls such as setupRecorder can
        // rely on a non-null mMediaRecorder.
        mMediaRecorder = new MediaRecorder();
        createFile();
    }

    @Override
    public void orientationChanged(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;

        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(mCurrentCamera, info);
        // Rounds to the nearest multiple of 90. For example, 100 becomes 90, 44 becomes 0 and 315
        // becomes 360. The % 360 then folds sums such as 90 + 360 back into range.
        orientation = (orientation + 45) / 90 * 90;
        mRotation = (info.orientation + orientation) % 360;
    }

    @Override
    public void setupFlipCamera() {
        // Hides the flip button, since surfaceCreated always selects the back camera.
        View v = findViewById(R.id.flip_camera);
        if (v != null)
            v.setVisibility(View.GONE);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the default camera only if none is open yet. The orientation listener starts only
        // on API 9 and above, and only when the device can detect orientation.
        mCurrentCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
        if (camera == null) {
            camera = Camera.open();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && orientationEventListener.canDetectOrientation()) {
                orientationEventListener.enable();
            }
        }
        try {
            camera.setPreviewDisplay(previewHolder);

        } catch (Throwable t) {
            Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
            // If the preview display cannot be set, the error message is shown and the camera is
            // left open without a preview.
            return;
        }

    }

    /**
     * The surface size is kept in mWidth and mHeight, and setupRecorder later uses it as the
     * target for the video size. The parent's cameraPreviewSize runs between reading and writing
     * the parameters.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        parameters = camera.getParameters();
        mWidth = width;
        mHeight = height;

        cameraPreviewSize(width, height);

        inPreview = true;
        camera.setParameters(parameters);
        camera.startPreview();
    }

    public void videoCameraPreviewSize(int width, int height) {
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        // Target ratio 3/4 = 0.75, which matches the height-over-width comparison used for
        // landscape sizes such as 640x480.
        float ratio = (float) 3 / 4;
        DSize displaySize = getOptimalPreviewSize(supportedPreviewSizes, width, height, ratio);
        // A null size list leaves the video size unset here.
        if (supportedPreviewSizes != null) {
            mMediaRecorder.setVideoSize(displaySize.width, displaySize.height);
        }
    }

    public void cameraRelease() {
        // stop throws when nothing is recording, and the catch lets the flags reset and the parent
        // release still run.
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        isRecording = false;
        inPreview = false;
        super.cameraRelease();
    }

    @Override
    public void cancel() {
        // Stops and relocks before the parent cancel runs. Errors are ignored because the recorder
        // may not be recording.
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            camera.lock();
        } catch (Throwable e) {
        }
        super.cancel();
    }

    @SuppressWarnings("deprecation")
    public void takePicture() {
        // Does nothing unless preview is running, which surfaceChanged sets.
        if (inPreview) {
            if (isVideo) {
                if (isRecording) {
                    // The listener was off during recording so that mRotation stayed fixed, and it
                    // is turned back on here.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
                        orientationEventListener.enable();
                    isRecording = false;
                    try {
                        // stop throws RuntimeException when no valid data was captured. Catching
                        // it lets reset and lock still run.
                        mMediaRecorder.stop();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    mMediaRecorder.reset();

                    try {
                        camera.lock();
                    } catch (Throwable t) {
                    }
                } else {
                    // Freezes mRotation for the whole recording.
                    orientationEventListener.disable();
                    setupRecorder();
                    prepareRecorder();
                    try {
                        mMediaRecorder.start();
                        isRecording = true;
                    } catch (Throwable t) {
                        // After a failed start, the recorder is reset and the camera is relocked
                        // and its preview restarted, so the user can press again.
                        t.printStackTrace();
                        mMediaRecorder.reset();
                        try {
                            camera.lock();
                            camera.startPreview();
                        } catch (Throwable e) {
                        }
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
                            orientationEventListener.enable();
                    }
                }

                // Mark the capture button while recording
                findViewById(R.id.take_picture).setSelected(isRecording);
            } else
                super.takePicture();
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Both the time limit and the file size limit end recording the same way.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            recordingFinished();
        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            recordingFinished();
        }
    }

    /**
     * Builds a result carrying the incoming extras plus "photoPath". With no className, it returns
     * RESULT_OK to the caller. Otherwise it targets className in packageName, or in this app's
     * package when packageName is null.
     */
    public void recordingFinished() {
        isRecording = false;
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            camera.lock();
        } catch (Throwable e) {
        }
        findViewById(R.id.take_picture).setSelected(isRecording);
        Intent i = new Intent();
        i.putExtras(getIntent());
        i.putExtra("photoPath", photo.getAbsolutePath());
        if (className == null) {
            setResult(RESULT_OK, i);
            finish();
            return;
        }
        if (packageName == null) {
            i.setClassName(this.getPackageName(), className);
        } else {
            i.setClassName(packageName, className);
        }
        // With finishActivity set, this activity starts the target and closes itself. Otherwise it
        // waits for a result under request code 666.
        if (finishActivity) {
            startActivity(i);
            finish();
        } else
            startActivityForResult(i, 666);
    }
}
