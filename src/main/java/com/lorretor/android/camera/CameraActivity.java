package com.lorretor.android.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * The Camera Activity instantiates the camera of an Android device and allows it to take a photograph,
 * as well as manage information when the photo has been taken.
 *
 */
public class CameraActivity extends Activity implements OnClickListener, SurfaceHolder.Callback
{
	/**
	 * A class that allows camera parameters (primarily size) to be returned together. 
	 * It is used to return multiple parameters to processing methods, as in getOptimalPreviewSize.
	 */
	public static class DSize
	{
		public int width;
		public int height;
		public boolean isInverted;

		public DSize()
		{
			isInverted = false;
		}

		public DSize(int width, int height)
		{
			this.isInverted = false;
			this.width = width;
			this.height = height;
		}

	}

	/**
	 * Task that saves the photo in the background so the UI is not blocked.
	 *
	 */
	private class SavePhotoTask extends AsyncTask<byte[], Void, String>
	{
		/**
		 * Overrides the standard method from AsyncTask to write byte array data obtained from the 
		 * root method.
		 */
		@Override
		protected String doInBackground(byte[]... jpeg)
		{
			Log.v("doInBackground", System.currentTimeMillis() + "");
			savePhoto(jpeg[0]);
			return (null);
		}

		/**
		 * Overrides the post-execution method from AsyncTask to communicate that the process of saving the 
		 * photo is complete.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			Log.v("onPostExecute", System.currentTimeMillis() + "");
			if (mSaveFailed)
			{
				setResult(Activity.RESULT_CANCELED);
				finish();
				return;
			}
			onPictureSaved(result);
		}
	}

	private class AutoFocusCallback implements Camera.AutoFocusCallback
	{
		@Override
		public void onAutoFocus(boolean success, Camera camera)
		{
			// Captures once focus settles whether or not focus succeeded. Clearing the callback
			// lets the next takePicture start a new autofocus.
			if (inPreview)
			{
				// Stops orientation updates so mOrientation keeps the value from shutter time for
				// the EXIF tag.
				orientationEventListener.disable();

				camera.takePicture(null, null, photoCallback);

				bIsAutoFocused = false;
				inPreview = false;
				autoFocusCallback = null;
			}
		}
	}

	protected final static String TAG = "TakePhotoActivity";

	// Forwarding Intent string constants
	public static final String INTENT_PHOTO_FILE_PATH = "filePath";

	public static final String INTENT_FORWARD_ACTIVITY_PACKAGE_NAME = "packageName";

	public static final String INTENT_FORWARD_ACTIVITY_CLASS_NAME = "className";

	public static final String INTENT_LAYOUT_TO_LOAD = "layoutToLoad";

	public static final String INTENT_FRONT_FACING_DEFAULT = "frontFacingDefault";

	public static final String INTENT_TO_FINISH_ACTIVITY = "finishActivity";

	public static final String INTENT_ORIENTATION_FLAG = "orientationDefault";

	// aspect ratio width to height
	public static final String INTENT_CAMERA_WIDTH_RATIO = "width_ratio";

	public static final String INTENT_CAMERA_HEIGHT_RATIO = "height_ratio";

	protected boolean cameraRefreshNow = false;

	protected SurfaceHolder previewHolder = null;

	protected Camera camera = null;

	protected boolean inPreview = false;

	protected boolean bCanAutoFocus = false;

	public boolean bIsAutoFocused;

	protected int mCurrentCamera = 0;

	protected boolean frontFacingDefault = false;

	protected File photo;

	private boolean mSaveFailed = false;

	protected boolean finishActivity = true;

	protected String packageName = "";

	protected String className = "";

	protected String filePath = null;

	protected boolean doOnce = true;

	protected int mLayout = R.layout.camera;

	protected int mWidthRatio = 3, mHeightRatio = 4; // defaults

	/** Callback that hands the captured JPEG data to a SavePhotoTask. */
	private Camera.PictureCallback photoCallback = new PictureCallback()
	{
		/**
		 * Overrides the standard photoCallback method to refer task execution to the required 
		 * class/method (save photo).
		 * 
		 * @param data The byte[] array.
		 * @param camera The camera instance getting the request.
		 */
		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
			AsyncTask<byte[], Void, String> task = new SavePhotoTask();
			// From Honeycomb, plain execute runs tasks serially; the thread pool lets the save
			// start without waiting on other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
			}
			else
			{
				task.execute(data);
			}
		}
	};

	protected AutoFocusCallback autoFocusCallback;

	protected Camera.Parameters parameters;

	protected OrientationEventListener orientationEventListener;

	protected static final int ORIENTATION_PORTRAIT_NORMAL = 1;

	protected static final int ORIENTATION_PORTRAIT_INVERTED = 2;

	protected static final int ORIENTATION_LANDSCAPE_NORMAL = 3;

	protected static final int ORIENTATION_LANDSCAPE_INVERTED = 4;

	protected static final int ORIENTATION_PORTRAIT_NORMAL_FRONT = 5;

	protected static final int ORIENTATION_PORTRAIT_INVERTED_FRONT = 6;

	protected static final int ORIENTATION_LANDSCAPE_NORMAL_FRONT = 7;

	protected static final int ORIENTATION_LANDSCAPE_INVERTED_FRONT = 8;

	private int mOrientation = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int i = 0;

		TRIES = 0;

		finishActivity = getIntent().getBooleanExtra(INTENT_TO_FINISH_ACTIVITY, true);

		packageName = getIntent().getStringExtra(INTENT_FORWARD_ACTIVITY_PACKAGE_NAME);
		className = getIntent().getStringExtra(INTENT_FORWARD_ACTIVITY_CLASS_NAME);
		filePath = getIntent().getStringExtra(INTENT_PHOTO_FILE_PATH);

		frontFacingDefault = getIntent().getBooleanExtra(INTENT_FRONT_FACING_DEFAULT, false);

		mWidthRatio = getIntent().getIntExtra(INTENT_CAMERA_WIDTH_RATIO, mWidthRatio);
		mHeightRatio = getIntent().getIntExtra(INTENT_CAMERA_HEIGHT_RATIO, mHeightRatio);

		// Setup layout for button overlays and what not
		mLayout = getIntent().getIntExtra(INTENT_LAYOUT_TO_LOAD, R.layout.camera);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			CameraInfo info = new CameraInfo();
			for (i = 0; i < Camera.getNumberOfCameras(); i++)
			{
				Camera.getCameraInfo(i, info);
				// Picks the first camera of the requested facing; if none matches, camera 0 is
				// kept.
				if (frontFacingDefault)
				{
					if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
					{
						this.mCurrentCamera = i;
						break;
					}
				}
				else
				{
					if (info.facing != CameraInfo.CAMERA_FACING_FRONT)
					{
						this.mCurrentCamera = i;
						break;
					}
				}
			}
		}

		setRequestedOrientation(getIntent().getIntExtra(INTENT_ORIENTATION_FLAG, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		orientationEventListener = new OrientationEventListener(this)
		{
			@Override
			public void onOrientationChanged(int orientation)
			{
				CameraActivity.this.orientationChanged(orientation);
			}
		};

		setContentView(this.mLayout);
		setupFlipCamera();

		View v = findViewById(R.id.take_picture);
		if (null != v)
		{
			v.setOnClickListener(this);
		}

		try
		{
			v = findViewById(R.id.cancel);
			if (null != v)
			{
				v.setOnClickListener(this);
			}
		}
		catch (Throwable e)
		{
			// supress
		}

		try
		{
			v = findViewById(R.id.flash_button);
			if (null != v)
			{
				v.setOnClickListener(this);
			}
		}
		catch (Throwable t)
		{
			// supress not every layout will include the flash button
		}
		final SurfaceView preview = (SurfaceView) findViewById(R.id.preview);
		// The preview starts hidden; onResume shows it, which creates the surface and opens the
		// camera.
		preview.setVisibility(View.GONE);
		previewHolder = preview.getHolder();
		previewHolder.addCallback(this);

		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void createFile()
	{
		photo = CameraUtils.createPhotoFile(this, filePath);
	}

	public void orientationChanged(int orientation)
	{
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
			return;

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		boolean bIsFrontFacing = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(mCurrentCamera, info);
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
			{
				bIsFrontFacing = true;
			}
		}

		if (!bIsFrontFacing)
		{
			// Buckets the sensor angle into quadrants around 0, 90, 180 and 270 degrees. The
			// mapping to constants differs by natural display rotation and by camera facing.
			// Exactly 45 falls through every inner branch and leaves mOrientation as it was.
			if (display.getOrientation() == Surface.ROTATION_0)
			{
				if ((orientation < 315 && orientation >= 45))
				{
					if ((orientation < 315 && orientation >= 225))
					{
						if (mOrientation != ORIENTATION_PORTRAIT_INVERTED)
							mOrientation = ORIENTATION_PORTRAIT_INVERTED;
					} // portrait
					else if ((orientation < 225 && orientation >= 135))
					{
						if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED)
							mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
					}// landscape
					else if ((orientation < 135 && orientation > 45))
					{
						if (mOrientation != ORIENTATION_PORTRAIT_NORMAL)
							mOrientation = ORIENTATION_PORTRAIT_NORMAL;
					}
				}
				else
				{
					if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL)
						mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
				}
			}
			else
			{
				if ((orientation < 315 && orientation >= 45))
				{
					if ((orientation < 315 && orientation >= 225))
					{
						if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL)
							mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
					} // landscape
					else if ((orientation < 225 && orientation >= 135))
					{
						if (mOrientation != ORIENTATION_PORTRAIT_INVERTED)
							mOrientation = ORIENTATION_PORTRAIT_INVERTED;
					}// portrait
					else if ((orientation < 135 && orientation > 45))
					{
						if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED)
							mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
					}
				}
				else
				{
					if (mOrientation != ORIENTATION_PORTRAIT_NORMAL)
						mOrientation = ORIENTATION_PORTRAIT_NORMAL;
				}
			}
		}
		else
		{
			// for the front facing camera

			if (display.getOrientation() == Surface.ROTATION_0)
			{
				if ((orientation < 315 && orientation >= 45))
				{
					if ((orientation < 315 && orientation >= 225))
					{
						if (mOrientation != ORIENTATION_PORTRAIT_NORMAL_FRONT)
							mOrientation = ORIENTATION_PORTRAIT_NORMAL_FRONT;
					} // portrait
					else if ((orientation < 225 && orientation >= 135))
					{
						if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL_FRONT)
							mOrientation = ORIENTATION_LANDSCAPE_NORMAL_FRONT;
					}// landscape
					else if ((orientation < 135 && orientation > 45))
					{
						if (mOrientation != ORIENTATION_PORTRAIT_INVERTED_FRONT)
							mOrientation = ORIENTATION_PORTRAIT_INVERTED_FRONT;
					}
				}
				else
				{
					if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED_FRONT)
						mOrientation = ORIENTATION_LANDSCAPE_INVERTED_FRONT;
				}
			}
			else
			{
				if ((orientation < 315 && orientation >= 45))
				{
					if ((orientation < 315 && orientation >= 225))
					{
						if (mOrientation != ORIENTATION_PORTRAIT_INVERTED_FRONT)
							mOrientation = ORIENTATION_PORTRAIT_INVERTED_FRONT;
					}
					else if ((orientation < 225 && orientation >= 135))
					{
						if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED_FRONT)
							mOrientation = ORIENTATION_LANDSCAPE_INVERTED_FRONT;
					}
					else if ((orientation < 135 && orientation > 45))
					{
						if (mOrientation != ORIENTATION_PORTRAIT_NORMAL_FRONT)
							mOrientation = ORIENTATION_PORTRAIT_NORMAL_FRONT;
					}
				}
				else
				{
					if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL_FRONT)
						mOrientation = ORIENTATION_LANDSCAPE_NORMAL_FRONT;
				}
			}
		}
	}

	public void setupFlipCamera()
	{
		View v = findViewById(R.id.flip_camera);
		if (null != v)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			{
				if (Camera.getNumberOfCameras() > 1)
				{
					v.setVisibility(View.VISIBLE);
					v.setOnClickListener(this);
				}
				else
				{
					v.setVisibility(View.GONE);
				}
			}
			else
			{
				v.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		doResize();
	}

	/**
	 * Sizes the preview to the configured aspect ratio and centres it on screen. Runs only once.
	 */
	public synchronized void doResize()
	{
		// Guarded so the layout is sized once even if the window attaches again.
		if (doOnce)
		{
			doOnce = false;

			int w, h;

			Point point = new Point();
			WindowManager windowManager = (WindowManager) getWindowManager();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				windowManager.getDefaultDisplay().getSize(point);
				w = point.x;
				h = point.y;
			}
			else
			{
				Display display = windowManager.getDefaultDisplay();
				w = display.getWidth(); // deprecated
				h = display.getHeight(); // deprecated
			}

			// This overrides the width read from the display just above, while h keeps the display
			// value.
			w = getResources().getDisplayMetrics().widthPixels;

			Point desiredSize = computeSize(w, h);
			float dx, dy;
			// Margins centre the preview. The subtraction is int division, so an odd leftover
			// loses one pixel.
			dx = (w - desiredSize.x) / 2;
			dy = (h - desiredSize.y) / 2;
			dx = (int) dx; // force int rounding
			dy = (int) dy;

			final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.preview).getLayoutParams();
			layoutParams.height = desiredSize.y;
			layoutParams.width = desiredSize.x;
			layoutParams.setMargins((int) dx, (int) dy, (int) dx, (int) dy);
			findViewById(R.id.preview).setLayoutParams(layoutParams);
		}
	}

	/**
	 * Method that allows the aspect ratio to be adjusted as desired. Will force a set ratio if 
	 * required.
	 * 
	 * @param w The available width.
	 * @param h The available height.
	 * 
	 * @return The largest size with the configured aspect ratio that fits the available space.
	 */
	public Point computeSize(int w, int h)
	{
		Point p = new Point();

		// Fits the largest whole multiple of the ratio. For 1080x1920 at 3:4: tempw = 360, giving
		// 1080x1440, which fits. Only if the height overflows is it recomputed from h. A zero
		// ratio from the intent would divide by zero here.
		int tempw = (int) Math.floor((float) w / (float) mWidthRatio);
		int desiredh = tempw * mHeightRatio;
		int desiredw = tempw * mWidthRatio;
		if (desiredh > h)
		{
			tempw = (int) Math.floor((float) h / (float) mHeightRatio);
			desiredh = tempw * mHeightRatio;
			desiredw = tempw * mWidthRatio;
		}

		p.set(desiredw, desiredh);

		return p;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		((SurfaceView) findViewById(R.id.preview)).setVisibility(View.VISIBLE);
	}

	/**
	 * Overriding the method to hide the preview and release the camera when the activity is paused.
	 */
	@Override
	public void onPause()
	{
		// Cleared first so a pending autofocus callback does not try to capture on a camera being
		// released.
		inPreview = false;
		((SurfaceView) findViewById(R.id.preview)).setVisibility(View.GONE);
		cameraRelease();
		super.onPause();
	}

	/**
	 * Overrides the standard keyDown method by adding new key case types and redirecting viable key event types to the appropriate methods.
	 * 
	 * @param keyCode An integer representing the key code of the key that has been pressed.
	 * @param event Event instance containing the details of the event (keypress in this case).
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_CAMERA) || // actual press
				(keyCode == KeyEvent.KEYCODE_SEARCH))
		{
			takePicture();

			return (true);
		}
		else if (Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			onBackPressed();
			return true;
		}

		return (super.onKeyDown(keyCode, event));
	}

	/**
	 * Overrides the physical button 'back' method by canceling the action and finishing.
	 */
	@Override
	public void onBackPressed()
	{
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	int TRIES = 0;

	int MAX_RETRIES = 2;

	Handler mHandler = new Handler();

	Runnable switchCameraRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Resets the retry budget so each camera switch gets its own open attempts.
			TRIES = 0;
			((SurfaceView) findViewById(R.id.preview)).setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Overrides the standard surfaceCreated method to open the camera through CameraFinder if necessary
	 * and attach it to the surface. If the camera cannot be opened, retries a limited number of times and
	 * then shows an error dialog that finishes the activity.
	 * 
	 * @param holder The SurfaceHolder object containing the information for the current surface.
	 */
	@Override
	public void surfaceCreated(final SurfaceHolder holder)
	{

		if (camera == null)
		{
			try
			{
				camera = CameraFinder.INSTANCE.open( mCurrentCamera);
			}
			catch (Throwable e)
			{
				// Opening can fail while another user still holds the camera. Hiding the surface
				// and showing it again 50 ms later re-enters surfaceCreated, for at most
				// MAX_RETRIES attempts. After that, a non-cancelable dialog finishes the activity.
				if (TRIES < MAX_RETRIES)
				{
					TRIES++;
					((SurfaceView) findViewById(R.id.preview)).setVisibility(View.GONE);
					// postDelayed to wait for android system to catch up and free camera
					mHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							((SurfaceView) findViewById(R.id.preview)).setVisibility(View.VISIBLE);
						}
					}, 50);
					return;
				}
				AlertDialog.Builder builder = null;
				if (getParent() != null)
					builder = new AlertDialog.Builder(getParent());
				else
					builder = new AlertDialog.Builder(this);

				builder.setMessage("Camera failed to open").setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						finish();
					}
				});
				final AlertDialog alertDialog = builder.create();
				alertDialog.setCancelable(false);
				alertDialog.show();
				return;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			{
				CameraInfo info = new CameraInfo();
				Camera.getCameraInfo(mCurrentCamera, info);
				if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
				{
					bCanAutoFocus = false;
				}
				else
				{
					bCanAutoFocus = true;
				}

				if (orientationEventListener.canDetectOrientation())
				{
					orientationEventListener.enable();
				}
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && orientationEventListener.canDetectOrientation())
			{
				orientationEventListener.enable();
			}
		}

		try
		{
			// Also runs when the camera was already open, so a recreated surface is reattached.
			camera.setPreviewDisplay(previewHolder);
		}
		catch (Throwable t)
		{
			Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Overrides the standard surfaceChanged method to be instantiated any time a change is made to the surface.
	 * Reconfigures the camera parameters and restarts the preview.
	 * 
	 * @param holder The SurfaceHolder of the current surface.
	 * @param format An integer representing the desired pixel format of the surface.
	 * @param width The desired width of the surface.
	 * @param height The desired height of the surface.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (camera != null)
		{
			try
			{
				// The preview must be stopped before parameters change. It fails harmlessly if the
				// preview was never started.
				camera.stopPreview();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			parameters = camera.getParameters();
			cameraPreviewSize(width, height);
			cameraPhotoSize(width, height);
			previewRate();
			photoQuality();

			sceneMode();

			flashMode();

			focusMode();

			zoomMode();

			// The display orientation is applied to the camera directly, before setParameters. The
			// setters above only edit the cached parameters object.
			setCameraDisplayOrientation(this, mCurrentCamera, camera);

			camera.setParameters(parameters);
			startPreview();
		}
	}

	public void previewRate()
	{
		parameters.setPreviewFormat(ImageFormat.NV21);
	}

	public void startPreview()
	{
		camera.startPreview();
		inPreview = true;
	}

	/**
	 * Overrides the standard surfaceDestroyed method to handle the release of the camera from the
	 * underlying surface.
	 * 
	 * @param holder The SurfaceHolder of the current surface that is being destroyed at the end of this task.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		cameraRelease();
	}

	/**
	 * Sets the parameter values for photos taken using the Android application.
	 * Sets the photo format to {@link ImageFormat#JPEG} and the quality of the photo to 100. This can be 
	 * manipulated depending on requirements.
	 */
	public void photoQuality()
	{
		parameters.setPictureFormat(ImageFormat.JPEG);
		parameters.setJpegQuality(100);
	}

	public void cameraPreviewSize(int w, int h)
	{
		List<Camera.Size> localSizes = parameters.getSupportedPreviewSizes();

		CameraActivity.DSize optimalSize = getOptimalPreviewSize(localSizes, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 0.75F);

		if (localSizes != null)
		{
			parameters.setPreviewSize(optimalSize.width, optimalSize.height);
		}
	}

	public void cameraPhotoSize(int w, int h)
	{
		List<Camera.Size> photoSizes = parameters.getSupportedPictureSizes();

		CameraActivity.DSize optimalSize = getOptimalPreviewSize(photoSizes, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 0.75F);

		if (photoSizes != null)
		{
			parameters.setPictureSize(optimalSize.width, optimalSize.height);
		}
	}

	public void zoomMode()
	{
		if (parameters.isZoomSupported())
		{
			parameters.setZoom(0);
		}
	}

	public void sceneMode()
	{
		List<String> scenes = parameters.getSupportedSceneModes();

		if (scenes != null)
		{
			Iterator<String> it = scenes.iterator();
			while (it.hasNext())
			{
				String scene = it.next();
				if (scene.equals(Camera.Parameters.SCENE_MODE_PORTRAIT))
				{
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_PORTRAIT);

					break;
				}
			}
		}
	}

	/**
	 * Sets the orientation of the camera display to reflect the orientation of the current device. 
	 * Ensures the camera perspective shown on screen matches the user rotation to help manage 
	 * shot composition without messy pivoting.
	 * 
	 * @param activity The activity that is currently being used.
	 * @param cameraId The ID of the camera.
	 * @param camera The Camera instance being used.
	 */
	public void setCameraDisplayOrientation(Activity activity, int cameraId, android.hardware.Camera camera)
	{
		int result = 0;
		int degrees = 0;

		// API level < 9 does not support android.hardware.Camera.getCameraInfo
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
		{

			// Before Gingerbread there is no CameraInfo, so only the display rotations 0 and 270
			// are mapped. Other rotations leave the display orientation unchanged.
			parameters.set("orientation", "portrait");
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			if (display.getRotation() == Surface.ROTATION_0)
			{ // This is display orientation
				camera.setDisplayOrientation(90);
			}
			if (display.getRotation() == Surface.ROTATION_270)
			{
				camera.setDisplayOrientation(180);
			}

		}
		else
		{

			android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(cameraId, info);

			int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
			switch (rotation)
			{
				case Surface.ROTATION_0:
					degrees = 0;
					break;
				case Surface.ROTATION_90:
					degrees = 90;
					break;
				case Surface.ROTATION_180:
					degrees = 180;
					break;
				case Surface.ROTATION_270:
					degrees = 270;
					break;
			}

			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				// The front camera is mirrored, so the rotation is subtracted after adding the
				// sensor mounting angle. For example, a sensor at 270 and display at 90 gives (360
				// - 0) % 360 = 0.
				result = (360 - ((info.orientation + degrees) % 360)) % 360; // compensate the mirror for front camera
			}
			else
			{
				// Back camera: for example, a sensor at 90 and display at 0 gives 90. Adding 360
				// keeps the result non-negative before the modulo.
				result = (info.orientation - degrees + 360) % 360;
			}

			camera.setDisplayOrientation(result);

		}
	}

	public void focusMode()
	{
		List<String> focus = parameters.getSupportedFocusModes();

		if (focus != null)
		{
			Iterator<String> it = focus.iterator();
			while (it.hasNext())
			{
				String mode = it.next();

				if (mode.equals(Camera.Parameters.FOCUS_MODE_AUTO))
				{
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					bCanAutoFocus = true;
					break;
				}
			}
		}
	}

	public void flashMode()
	{

		View v = null;

		try
		{
			v = findViewById(R.id.flash_button);
		}
		catch (Throwable t)
		{
			// suppress not every camera layout will include the flash button
		}

		if (null != v)
		{
			List<String> flashModes = parameters.getSupportedFlashModes();
			if (flashModes != null)
			{
				// With two or more modes the button stays usable, and the chosen mode is applied
				// only if the device lists it. With a single mode, that mode is forced and the
				// button is hidden; it is removed from layout entirely on a one-camera device.
				if (flashModes.size() > 1)
				{
					for (String mode : flashModes)
					{
						if (mode.equals(mFlashMode))
						{
							parameters.setFlashMode(mFlashMode);
							break;
						}
					}
					if (v != null)
					{
						v.setEnabled(true);
						v.setVisibility(View.VISIBLE);
					}
				}
				else
				{

					mFlashMode = flashModes.get(0);
					parameters.setFlashMode(mFlashMode);
					if (v != null)
					{
						v.setEnabled(false);
						v.setVisibility(View.INVISIBLE);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
						{
							if (Camera.getNumberOfCameras() == 1)
							{
								v.setVisibility(View.GONE);
							}
						}
					}
				}
			}
			else
			{
				if (v != null)
				{
					v.setEnabled(false);
					v.setVisibility(View.INVISIBLE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
					{
						if (Camera.getNumberOfCameras() == 1)
						{
							v.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	/**
	 * Stops the preview and releases the camera. If a camera switch is pending, schedules the preview
	 * to be shown again so the newly selected camera is opened.
	 */
	public void cameraRelease()
	{
		// The orientation listener is disabled only when a camera was open; the in-preview flag is
		// cleared either way.
		if (camera != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			{
				orientationEventListener.disable();
			}

			try
			{
				// Only the video subclass holds a lock that must be given up before release.
				if (this instanceof VideoCameraActivity)
				{
					camera.unlock();
				}
			}
			catch (Throwable t)
			{
				// eat locked exception
			}

			try
			{
				camera.setPreviewCallback(null);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}

			try
			{
				camera.stopPreview();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}

			try
			{
				camera.release();
				// camera is nulled only if release succeeds; otherwise the next surfaceCreated
				// reuses the stale object.
				camera = null;
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}

		}
		inPreview = false;
		// Set only by flipCamera. It is cleared before posting so a later release does not trigger
		// a second switch.
		if (cameraRefreshNow)
		{
			cameraRefreshNow = false;
			// remove all pending CB and queue in 0.3sec
			mHandler.removeCallbacks(switchCameraRunnable);
			// execute camera switch
			mHandler.postDelayed(switchCameraRunnable, (9 * 1000 / 30));// 9 frames at 30fps
		}
	}

	/**
	 * Accesses the list of supported preview sizes, and updates to use the optimum available size for the preview (thus helping with display/
	 * photo quality).
	 * 
	 * @param sizes The given list of preview sizes available. These will be in pairs of width and height variables.
	 * @param w The width of the preview.
	 * @param h The height of the preview.
	 * @param idealAspectRatio The aspect ratio (short side over long side) to match as closely as possible.
	 * 
	 * @return The optimal size of the preview view to be updated.
	 */
	public DSize getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h, float idealAspectRatio)
	{
		// With a null or empty list this returns the display size itself, which the device may not
		// support.
		DSize optimalSize = new DSize(w, h);

		if (sizes == null || sizes.size() < 1)
		{
			return optimalSize;
		}

		// init variables
		float oldAspectRatio = (float) sizes.get(0).width / sizes.get(0).height;
		int i = 0;
		int optimalSizeIndex = 0;

		float currentAspectRatio;

		// some manufacturers are buggy and list aspect portrait aspect instead of landscape
		// store if aspect ratio is reported inverted from the norm.
		boolean isAspectInverted = false;

		// skip square sizes to find out how the sizes are oriented
		while (i < sizes.size() && sizes.get(i).width == sizes.get(i).height)
		{
			i++;
		}
		// Sizes are oriented by the first non-square entry. If width exceeds height, ratios become
		// height/width so they compare with an ideal below 1, and the result is flagged inverted.
		// If every entry is square, i runs past the end and this get throws.
		if (sizes.get(i).width > sizes.get(i).height)
		{
			oldAspectRatio = (float) sizes.get(i).height / (float) sizes.get(i).width;
			isAspectInverted = true;
			optimalSize.isInverted = true;
		}

		for (i = 0; i < sizes.size(); i++)
		{

			if (isAspectInverted)
			{
				currentAspectRatio = (float) sizes.get(i).height / (float) sizes.get(i).width;
			}
			else
			{
				currentAspectRatio = (float) sizes.get(i).width / (float) sizes.get(i).height;
			}

			// The closest aspect ratio wins. For example, with ideal 0.75 the size 640x480 gives
			// 0.75 and beats 1280x720 at 0.5625.
			if (Math.abs(currentAspectRatio - idealAspectRatio) < Math.abs(oldAspectRatio - idealAspectRatio))
			{
				optimalSizeIndex = i;
				oldAspectRatio = currentAspectRatio;
			}
			else if (Math.abs(currentAspectRatio - idealAspectRatio) == Math.abs(oldAspectRatio - idealAspectRatio))
			{
				int oldArea = (sizes.get(optimalSizeIndex).width * sizes.get(optimalSizeIndex).height);
				int currentArea = (sizes.get(i).width * sizes.get(i).height);
				int targetSize = w * h;
				if (oldArea < targetSize && currentArea >= oldArea)
				{
					optimalSizeIndex = i;
					oldAspectRatio = currentAspectRatio;
				}
				else if ((oldArea >= targetSize && currentArea < oldArea) && currentArea >= targetSize)
				{
					optimalSizeIndex = i;
					oldAspectRatio = currentAspectRatio;
				}
			}
		}

		optimalSize.width = sizes.get(optimalSizeIndex).width;
		optimalSize.height = sizes.get(optimalSizeIndex).height;

		return optimalSize;
	}

	/**
	 * Overrides the standard onClick override to take the activity to a desired case based 
	 * on the ID of the view that is tapped.
	 * 
	 * @param v A View object describing the UI element that has been clicked.
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.take_picture)
		{
			takePicture();
		}

		try
		{
			if (v.getId() == R.id.cancel)
			{
				cancel();
			}
		}
		catch (Throwable t)
		{
			// supressed (if cancel button not found)
		}

		try
		{
			if (v.getId() == R.id.flash_button)
			{
				toggleFlashMode();
			}
		}
		catch (Throwable t)
		{
			// supressed (if flash button not found)
		}
		if (v.getId() == R.id.flip_camera)
		{
			flipCamera();
		}
	}

	protected String mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;

	public void toggleFlashMode()
	{
		List<String> modes = parameters.getSupportedFlashModes();
		// If the current mode is not in the list, indexOf gives -1 and the cycle restarts at index
		// 0.
		int currentFlashMode = modes.indexOf(mFlashMode);

		if (currentFlashMode < (modes.size() - 1))
		{
			mFlashMode = modes.get(currentFlashMode + 1);
			// Torch is skipped by advancing once more. Recursion ends at the last mode, where the
			// else branch wraps to the first.
			if (mFlashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH))
			{
				toggleFlashMode(); // recurse toggle
			}
		}
		else
		{
			mFlashMode = modes.get(0);
		}
		// The updated parameters are pushed to the camera so the next picture uses the new mode.
		flashMode();
		camera.setParameters(parameters);
	}

	public void flipCamera()
	{

		CameraInfo info = new CameraInfo();

		// Find the facing of the current camera
		Camera.getCameraInfo(mCurrentCamera, info);
		int mFacing = info.facing;
		// Find the ID of a camera facing the other way
		for (int i = 0; i < Camera.getNumberOfCameras(); i++)
		{
			Camera.getCameraInfo(i, info);
			if (info.facing != mFacing)
			{
				mCurrentCamera = i;
				break;
			}
		}

		// Switching works by hiding the preview: the surface is destroyed, cameraRelease sees the
		// flag and reposts the runnable, and making the surface visible again reopens the newly
		// selected camera in surfaceCreated.
		cameraRefreshNow = true;
		// With no open camera there is nothing to release, so the reshow is scheduled directly.
		if (camera == null)
		{
			cameraRefreshNow = false;
			// remove all pending CB and queue in 0.3sec
			mHandler.removeCallbacks(switchCameraRunnable);
			// execute camera switch
			mHandler.postDelayed(switchCameraRunnable, (9 * 1000 / 30));// 9 frames at 30fps
		}
		else
		{
			((SurfaceView) findViewById(R.id.preview)).setVisibility(View.GONE);
		}

	}

	/**
	 * Performs the required actions when the cancel callback is activated.
	 * Sets a cancelled result and finishes the activity. No data is saved from the photo.
	 */
	public void cancel()
	{
		setResult(Activity.RESULT_CANCELED);

		finish();
	}

	/**
	 * Performs the required actions when the 'take picture' callback is activated.
	 * Manipulates the type of autofocus to use depends on whether or not it is supported by the hardware.
	 * If it isnt, simply takes a photo.
	 */
	public void takePicture()
	{
		// inPreview is the gate against double capture. It is cleared once a picture is requested,
		// and stays false until the next startPreview.
		if (inPreview)
		{
			orientationEventListener.disable();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			{
				CameraInfo info = new CameraInfo();
				Camera.getCameraInfo(mCurrentCamera, info);
				if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
				{
					bCanAutoFocus = false;
					camera.takePicture(null, null, photoCallback);
					inPreview = false;
				}
				else
				{
					// A non-null callback means an autofocus is already pending, so repeated
					// presses are ignored until it fires.
					if (autoFocusCallback == null)
					{
						bCanAutoFocus = true;
						autoFocusCallback = new AutoFocusCallback();

						camera.autoFocus(autoFocusCallback);
					}
				}
			}
			else
				if (bCanAutoFocus)
				{
					if (autoFocusCallback == null)
					{
						autoFocusCallback = new AutoFocusCallback();
					}
					camera.autoFocus(autoFocusCallback);
				}
				else
				{
					orientationEventListener.disable();
					camera.takePicture(null, null, photoCallback);
					inPreview = false;
				}
		}
	}

	public static int getExifOrientation(String filepath)
	{
		int degree = 0;
		ExifInterface exif = null;
		try
		{
			exif = new ExifInterface(filepath);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		if (exif != null)
		{
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1)
			{
				// We only recognize a subset of orientation tag values.
				switch (orientation)
				{
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;

					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;

					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
				}

			}
		}

		return degree;
	}

	/**
	 * Instantiated only when the onPictureSaved method has been called by the SavePhotoTask execution.
	 * 
	 * @param result The result of the save task; not used.
	 */
	protected void onPictureSaved(String result)
	{
		Intent i = new Intent();

		i.putExtra("photoPath", photo.getAbsolutePath());

		// With no forward class, the photo path is returned to the caller. Otherwise the intent
		// carries it on to the named activity, in this app's package when none is given.
		if (className == null)
		{
			setResult(RESULT_OK, i);

			finish();
		}
		else
		{
			if (packageName == null)
			{
				i.setClassName(getPackageName(), className);
			}
			else
			{
				i.setClassName(packageName, className);
			}

			if (finishActivity)
			{
				startActivity(i);
				finish();
			}
			else
			{
				// Request code 666 is matched in onActivityResult to forward again or finish.
				startActivityForResult(i, 666);
			}
		}
	}

	public void savePhoto(byte[] data)
	{

		// Recreates the target file on every save, so any previous photo at that path is replaced.
		createFile();
		mSaveFailed = false;

		// Deletes any existing file so the JPEG bytes are written to a fresh file.
		if (photo.exists())
		{
			photo.delete();
		}

		try
		{
			photo.createNewFile();

			FileOutputStream fos = new FileOutputStream(photo);

			fos.write(data);
			fos.flush();
			fos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			mSaveFailed = true;
			return;
		}

		// set the orientation in the EXIF
		// copy over orientation that was captured with photo

		String orientationEXIF = ExifInterface.ORIENTATION_NORMAL + "";
		// Maps the orientation captured at shutter time to an EXIF value. Unmatched values,
		// including the initial 0, stay normal.
		switch (mOrientation)
		{
			case ORIENTATION_PORTRAIT_NORMAL:
				orientationEXIF = ExifInterface.ORIENTATION_ROTATE_180 + "";
				break;
			case ORIENTATION_LANDSCAPE_NORMAL:
				orientationEXIF = ExifInterface.ORIENTATION_ROTATE_90 + "";
				break;
			case ORIENTATION_PORTRAIT_INVERTED:
				orientationEXIF = ExifInterface.ORIENTATION_NORMAL + "";
				break;
			case ORIENTATION_LANDSCAPE_INVERTED:
				orientationEXIF = ExifInterface.ORIENTATION_ROTATE_270 + "";
				break;

			case ORIENTATION_PORTRAIT_NORMAL_FRONT:
				orientationEXIF = ExifInterface.ORIENTATION_FLIP_HORIZONTAL + "";
				break;
			case ORIENTATION_LANDSCAPE_NORMAL_FRONT:
				orientationEXIF = ExifInterface.ORIENTATION_ROTATE_90 + "";
				break;
			case ORIENTATION_PORTRAIT_INVERTED_FRONT:
				orientationEXIF = ExifInterface.ORIENTATION_ROTATE_180 + "";
				break;
			case ORIENTATION_LANDSCAPE_INVERTED_FRONT:
				orientationEXIF = ExifInterface.ORIENTATION_ROTATE_270 + "";
				break;
		}

		try
		{
			final ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientationEXIF);
			exif.saveAttributes();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

		// explicit run time rotation if really was necessary
		int rotation = getExifOrientation(photo.getAbsolutePath());
		if (rotation != 0)
		{
			// Decodes the full image into memory. If the rewrite fails, the original is kept unless
			// it was already deleted, in which case the save is reported as failed.
			Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());

			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			bitmap.recycle();
			bitmap = null;
			System.gc();

			boolean originalDeleted = false;
			try
			{
				// Preallocates a large buffer so compressing a full-resolution JPEG grows it less.
				ByteArrayOutputStream stream = new ByteArrayOutputStream(4000000);
				rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

				rotatedBitmap.recycle();

				byte[] rotated = stream.toByteArray();
				originalDeleted = photo.delete();
				photo.createNewFile();

				FileOutputStream fos = new FileOutputStream(photo);

				fos.write(rotated);
				fos.flush();
				fos.close();
			}
			catch (Throwable t)
			{
				// handle in case of exception if out of memory
				mSaveFailed = originalDeleted;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 666 && resultCode == RESULT_OK)
		{
			String packagename = data.getStringExtra("packageName");
			String classname = data.getStringExtra("className");

			// force 'finish' if nothing to forward for takephoto
			if (classname == null)
			{
				setResult(RESULT_OK, data);
				finish();
			}
			else
			{
				Intent i = new Intent();

				// default
				if (packagename == null)
				{
					i.setClassName(getPackageName(), data.getStringExtra("className"));
				}
				else
				{
					i.setClassName(data.getStringExtra("packageName"), data.getStringExtra("className"));
				}

				i.putExtras(data);

				startActivity(i);
				finish();

			}

		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		parameters = null;
		previewHolder = null;
		orientationEventListener = null;
		autoFocusCallback = null;
	}

	public int getOrientation()
	{
		return mOrientation;
	}

	public void setOrientation(int orientation)
	{
		mOrientation = orientation;
	}
}
