/*
 * Shows an image that Picasso loads in the background, with a progress spinner over it until
 * loading ends. A caller picks a source with a setImage overload, which only builds a
 * RequestCreator. Option methods such as setPlaceHolder, setError, resize and transform then
 * change that stored request, and load starts it with this view as the Callback. onSuccess and
 * onError hide the spinner and pass the result on to the optional listener. Every instance shares
 * one lazily built Picasso whose OkHttp client keeps an on-disk cache, and getDiskCache reaches
 * into it by reflection so isCached can check a URL.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.lang.reflect.Field;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.internal.cache.DiskLruCache;

/**
 * Implements Picasso's Callback so that the view itself receives the result of the request started
 * in load.
 */
public class AsyncImageView extends FrameLayout implements Callback {

    private static final String TAG = AsyncImageView.class.getSimpleName();
    // Reuse the Picasso instance.
    private static Picasso picasso;
    // A reference to the disk cache managed internally by Picasso so we can inquire about cached files
    private static DiskLruCache diskCache;
    // Reference to the min 5MB cache size in bytes.
    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024;
    // Reference to the max 1GB cache size in bytes.
    private static final int MAX_DISK_CACHE_SIZE = 1024 * 1024 * 1024;

    /**
     * Stays null when the view is shown in the layout editor, because createUI returns before the
     * lookup; the null checks in the setters rely on this.
     */
    protected ImageView mImageView;
    protected ProgressBar mProgressBar;

    /**
     * Pending request: a setImage overload sets it, the option methods change it, and load runs
     * it. It stays set after load, so calling load again sends the same request again.
     */
    private RequestCreator mRequstCreator;

    protected URLImageListener mListener;
    protected boolean mHasSpinner = true;

    public AsyncImageView(Context context) {
        super(context);
        createUI(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createUI(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createUI(context);
    }

    /**
     * Inflates view_async_image into this frame and caches its two children. All three
     * constructors call it.
     */
    protected void createUI(Context context) {
        if (isInEditMode()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_async_image, this, true);

        mImageView = (ImageView) findViewById(R.id.imageView);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /// Actions

    public void setImageBitmap(Bitmap image) {
        // A null bitmap is ignored. The pending Picasso request for this ImageView is cancelled
        // first, so a download that finishes later cannot replace the image set here.
        if (mImageView != null && image != null) {
            cancelRequest();
            mImageView.setImageBitmap(image);
            mProgressBar.setVisibility(GONE);
        }
    }

    public void setImageDrawable(Drawable image) {
        if (mImageView != null && image != null) {
            cancelRequest();
            mImageView.setImageDrawable(image);
            mProgressBar.setVisibility(GONE);
        }
    }

    public AsyncImageView setImage(String image) {
        // Looks the child up by id instead of using mImageView; in edit mode neither lookup finds
        // it and the call does nothing.
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // Null and empty strings are skipped, which leaves any earlier request in place.
        if (imageView != null && image != null && image.length() > 0) {
            if (mHasSpinner) {
                ProgressBar spinner = (ProgressBar) findViewById(R.id.progressBar);
                spinner.setVisibility(VISIBLE);
            }
            // Only builds the request; nothing is fetched until load is called.
            mRequstCreator = getPicasso().load(image);
        }
        return this;
    }

    public AsyncImageView setImage(int image) {
        // A resource id of 0 counts as no image. Unlike the other overloads, this one does not
        // show the spinner; load shows it later.
        if (mImageView != null && image != 0) {
            mRequstCreator = getPicasso().load(image);
        }
        return this;
    }

    public AsyncImageView setImage(Uri image) {
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        if (imageView != null && image != null) {
            if (mHasSpinner) {
                View spinner = findViewById(R.id.progressBar);
                spinner.setVisibility(VISIBLE);
            }
            mRequstCreator = getPicasso().load(image);
        }
        return this;
    }

    /**
     * If the shared Picasso was never built, no request can exist. Reading the field instead of
     * calling getPicasso also avoids building it just to cancel.
     */
    public void cancelRequest() {
        if (picasso != null && mImageView != null) {
            picasso.cancelRequest(mImageView);
        }
    }

    public AsyncImageView setPlaceHolder(int inPlaceHolder) {
        // This and every other option method does nothing until a setImage overload has stored a
        // request, so the call order is setImage, then options, then load.
        if (mRequstCreator != null) {
            mRequstCreator = mRequstCreator.placeholder(inPlaceHolder);
        }
        return this;
    }

    public AsyncImageView setPlaceHolder(Drawable inPlaceHolder) {
        if (mRequstCreator != null && inPlaceHolder != null) {
            mRequstCreator = mRequstCreator.placeholder(inPlaceHolder);
        }
        return this;
    }

    public AsyncImageView setError(int inError) {
        if (mRequstCreator != null) {
            mRequstCreator = mRequstCreator.error(inError);
        }
        return this;
    }

    public AsyncImageView setError(Drawable inError) {
        if (mRequstCreator != null && inError != null) {
            mRequstCreator = mRequstCreator.error(inError);
        }
        return this;
    }

    public AsyncImageView noFade() {
        if (mRequstCreator != null) {
            mRequstCreator = mRequstCreator.noFade();
        }
        return this;
    }

    public AsyncImageView resize(int targetWidth, int targetHeight) {
        if (mRequstCreator != null) {
            mRequstCreator.resize(targetWidth, targetHeight);
        }
        return this;
    }

    public AsyncImageView setFit() {
        if (mRequstCreator != null) {
            mRequstCreator.fit();
        }
        return this;
    }

    /**
     * Sets a target size before centerCrop, because Picasso's centerCrop needs one from resize or
     * fit.
     */
    public AsyncImageView setCenterCrop(int targetWidth, int targetHeight) {
        if (mRequstCreator != null) {
            mRequstCreator.resize(targetWidth, targetHeight);
            mRequstCreator.centerCrop();
        }
        return this;
    }
    public AsyncImageView setCenterCrop() {
        if (mRequstCreator != null) {
            mRequstCreator.centerCrop();
        }
        return this;
    }

    public AsyncImageView transform(Transformation transformation) {
        if (mRequstCreator != null) {
            mRequstCreator.transform(transformation);
        }
        return this;
    }

    public AsyncImageView setScaleType(ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
        return this;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    /**
     * Shows the spinner again, since options may have been set after setImage, and then starts the
     * request.
     */
    public void load() {
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        if (mRequstCreator != null && imageView != null) {
            if (mHasSpinner) {
                View spinner = findViewById(R.id.progressBar);
                spinner.setVisibility(VISIBLE);
            }
            // Passing this as the callback routes the result to onSuccess or onError.
            mRequstCreator.into(imageView, this);
        }
    }

    /// Callback
    @Override
    public void onSuccess() {
        // Hides the spinner whether or not mHasSpinner is set; hiding a spinner that is already
        // gone changes nothing.
        mProgressBar.setVisibility(GONE);
        if (mListener != null) {
            mListener.onImageLoaded(this);
        }
    }

    @Override
    public void onError(Exception e) {
        mProgressBar.setVisibility(GONE);
        if (mListener != null) {
            mListener.onImageFailed(this);
        }
    }

    /**
     * Receives the final outcome of each load, with the AsyncImageView that finished, so one
     * listener can serve several views.
     */
    public interface URLImageListener {
        void onImageLoaded(AsyncImageView imageView);
        void onImageFailed(AsyncImageView imageView);
    }

    public AsyncImageView setURLImageListener(URLImageListener inListener) {
        mListener = inListener;
        return this;
    }

    /**
     * Turning the spinner off hides it at once. Turning it back on shows nothing until the next
     * setImage or load.
     */
    public AsyncImageView setHasSpinner(boolean hasSpinner) {
        mHasSpinner = hasSpinner;
        if (!hasSpinner) {
            findViewById(R.id.progressBar).setVisibility(GONE);
        }

        return this;
    }

    /// Private Static Utilities

    /** Create the default Picasso cache directory if one does not currently exist. */
    public static File createDefaultCacheDir(Context context) {
        // Uses an "images" folder in the application cache directory. It is created on the first
        // call and reused after that.
        File cache = new File(context.getApplicationContext().getCacheDir(), "images");
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    /** Calculate the disk cache size to use for Picasso. */
    public static long calculateDiskCacheSize(File dir) {
        // Kept as the result when StatFs rejects the path, so a failure gives the 5 MB minimum.
        long size = MIN_DISK_CACHE_SIZE;

        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // Before API 18 only the int getters exist, so the long variants are used from API 18
            // on.
            long blockCount = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                    ? statFs.getBlockCount() : statFs.getBlockCountLong();
            long blockSize = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                    ? statFs.getBlockSize() : statFs.getBlockSizeLong();
            // This is the total size of the filesystem, not its free space. Half of it is then
            // clamped to the range 5 MB to 1 GB. For example, 64 GB gives 32 GB, which is capped
            // to 1 GB, and 6 MB gives 3 MB, which is raised to 5 MB.
            long available = blockCount * blockSize;
            // Target half of our available space.
            size = available / 2;
        } catch (IllegalArgumentException ignored) {
        }

        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }

    /**
     * Check to see if an image URL has already been cached by Picasso.
     * @param imageURL The URL to check
     * @return true of it it has been cached, false otherwise
     */
    public static Boolean isCached(String imageURL) {
        // Any exception, including a null disk cache after getDiskCache fails, ends in the catch
        // and returns false.
        Boolean isCached = false;
        // HttpUrl.parse returns null for malformed or non-HTTP(S) strings, and those count as not
        // cached.
        HttpUrl url = HttpUrl.parse(imageURL);
        if (url == null) {
            return isCached;
        }
        try {
            // Generate the cache key from the provided URL
            String key = Cache.key(url);
            // Return whether a snapshot exists for the given key or null
            DiskLruCache.Snapshot snapshot = getDiskCache().get(key);
            // No snapshot means OkHttp has no stored response under the key it derives from the
            // URL.
            if (snapshot == null) {
                return isCached;
            }
            // A snapshot holds open file streams on the cache entry, so it is closed at once
            // because only its presence matters.
            snapshot.close();
            isCached = true;
        }
        catch (Exception e){
        }

        return isCached;
    }

    /** Returns a reference to the shared instance of <code>Picasso</code>. */
    public static Picasso getPicasso() {
        // The first call builds the instance from the application context, and later calls reuse
        // it.
        if (picasso == null) {
            Context context = Application.getInstance();
            File cacheDir = createDefaultCacheDir(Application.getInstance());
            long diskCacheSize = calculateDiskCacheSize(cacheDir);
            Cache mediaCache = new Cache(cacheDir, diskCacheSize);
            // Giving the OkHttp client a Cache is what puts downloaded responses on disk.
            // getDiskCache later finds that same Cache inside the downloader.
            OkHttpClient client = new OkHttpClient.Builder().cache(mediaCache).build();

            OkHttp3Downloader downloader = new OkHttp3Downloader(client);
            picasso = new Picasso.Builder(context)
                    .downloader(downloader)
                    .build();
        }
        return picasso;
    }

    /** Returns a reference to the shared instance of <code>DiskLruCache</code> within Picasso's internals. */
    public static DiskLruCache getDiskCache() {
        // After a success the result is kept in the static field. After a failure it stays null,
        // so the next call tries the reflection again.
        if (diskCache == null) {
            try {
                // Introspective magic to get to the internal Picasso LRU cache so we can inquire the status of URL caches.
                Picasso picasso = getPicasso();
                // Walks private fields in order: Picasso.dispatcher, then its downloader, then
                // OkHttp3Downloader.cache, then Cache.cache, which holds the DiskLruCache. If the
                // library renames any of them, a NoSuchFieldException reaches the catch.
                Field dispatcherField = picasso.getClass().getDeclaredField("dispatcher");
                dispatcherField.setAccessible(true);
                Object dispatcher = dispatcherField.get(picasso);
                Field downloaderField = dispatcher.getClass().getDeclaredField("downloader");
                downloaderField.setAccessible(true);
                OkHttp3Downloader downloader = (OkHttp3Downloader) downloaderField.get(dispatcher);
                Field cacheField = downloader.getClass().getDeclaredField("cache");
                cacheField.setAccessible(true);
                Cache cache = (Cache) cacheField.get(downloader);
                Field diskCacheField = cache.getClass().getDeclaredField("cache");
                diskCacheField.setAccessible(true);
                diskCache = (DiskLruCache) diskCacheField.get(cache);
            } catch (Exception e) {
                // Logs the failure and returns null; callers such as isCached then report nothing
                // as cached.
                Log.e(TAG, "Failed to get a reference to the Picasso disk cache");
                Log.e(TAG, "" + e.getMessage());
                Log.e(TAG, "" + Log.getStackTraceString(e));
            }
        }

        return diskCache;
    }
}
