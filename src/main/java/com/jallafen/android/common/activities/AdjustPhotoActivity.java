/*
 * Loads the bitmap for the path given in the intent from the shared TakePhotoCache and keeps it in
 * the photo field. Rotation replaces that field, and usePhoto writes its final value back to the
 * same cache together with the caption text. The caption box is shown only when the progress extra
 * is true.
 */
package com.jallafen.android.common.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.jallafen.android.common.R;
import com.jallafen.android.common.caches.TakePhotoCache;

/**
 * Shows a photo (extra "photo", or "photoPath" from the camera) to turn it and, for a progress
 * photo (extra "isProgress"), to give it a caption. "Use photo" leaves the photo and the caption
 * in TakePhotoCache and returns RESULT_OK; back or cancel returns RESULT_CANCELED.
 */
public class AdjustPhotoActivity extends AppCompatActivity {

    public static final String EXTRA_PHOTO = "photo";
    public static final String EXTRA_PHOTO_PATH = "photoPath";
    public static final String EXTRA_IS_PROGRESS = "isProgress";

    private ImageView photoImageView;
    private EditText captionEditText;
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_photo);

        this.photoImageView = findViewById(R.id.photoImageView);
        this.captionEditText = findViewById(R.id.captionEditText);

        // The "photo" extra takes precedence; "photoPath" is read only when "photo" is absent.
        String path = getIntent().getStringExtra(EXTRA_PHOTO);
        if (path == null) {
            path = getIntent().getStringExtra(EXTRA_PHOTO_PATH);
        }

        // With neither extra the photo stays null, so the image view is cleared, rotation does
        // nothing and usePhoto passes null to the cache.
        this.photo = path == null ? null : TakePhotoCache.getSharedInstance().getBitMap(path);
        this.photoImageView.setImageBitmap(this.photo);

        boolean isProgress = getIntent().getBooleanExtra(EXTRA_IS_PROGRESS, false);
        // GONE hides the box and frees its layout space, but usePhoto still reads its text either
        // way.
        this.captionEditText.setVisibility(isProgress ? View.VISIBLE : View.GONE);

        findViewById(R.id.rotateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotatePhoto();
            }
        });

        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        findViewById(R.id.usePhotoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usePhoto();
            }
        });
    }

    private void rotatePhoto() {

        if (this.photo == null) {
            return;
        }

        // A positive angle turns the image clockwise. For example, a 4000x3000 bitmap becomes
        // 3000x4000. Each tap builds on the previous result, so four taps bring back the starting
        // orientation.
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        this.photo = Bitmap.createBitmap(this.photo, 0, 0, this.photo.getWidth(), this.photo.getHeight(), matrix, true);
        this.photoImageView.setImageBitmap(this.photo);
    }

    private void usePhoto() {

        TakePhotoCache cache = TakePhotoCache.getSharedInstance();
        // This stores the bitmap as last rotated, not the one first loaded from the path.
        cache.setBitMap(this.photo);
        cache.setCaption(this.captionEditText.getText().toString());

        // The returned intent carries no data; the caller reads the photo and caption from
        // TakePhotoCache.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
