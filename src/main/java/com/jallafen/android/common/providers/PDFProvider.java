package com.jallafen.android.common.providers;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.activeandroid.content.ContentProvider;
import com.jallafen.android.common.app.Application;
import com.lorretor.android.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Content provider for serving downloaded PDF's to the system
 */
public class PDFProvider extends ContentProvider {
    public static String getURIString(String path) {
        return "content://".concat(Application.getInstance().getPackageName().concat("/").concat(path));
    }

    public static Uri getURI(String path) {
        String uriString = getURIString(path);
        return Uri.parse(uriString);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // replace removes every occurrence of the prefix; a URI without it passes through
        // unchanged as the path.
        String path = uri.toString().replace("content://" + Application.getInstance().getPackageName().concat("/"), "");
        if (path == null) throw new IllegalArgumentException("Not a Path");
        File file = new File(path);
        int m = 0;
        // Maps "r" to read-only, "rw" to read-write and "rwt" to read-write with truncation; any
        // other mode, such as "w", throws IllegalArgumentException.
        if ("r".equals(mode)) {
            m = ParcelFileDescriptor.MODE_READ_ONLY;
        } else if ("rw".equals(mode)) {
            m = ParcelFileDescriptor.MODE_READ_WRITE;
        } else if ("rwt".equals(mode)) {
            m = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE;
        } else {
            throw new IllegalArgumentException("Invalid mode");
        }

        return ParcelFileDescriptor.open(file, m);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        AssetFileDescriptor afd = null;

        String path = uri.toString().replace("content://".concat(Application.getInstance().getPackageName().concat("/")), "");
        // A path starting with "http" is turned into a local file path by
        // FileUtils.createFilePathWithCRC.
        if (path.startsWith("http")) {
            path = FileUtils.createFilePathWithCRC(getContext(), path, 128);
        }
        try {
            // Opens the file read-only from offset 0 with unknown length, whatever mode was asked
            // for; if that throws, the same path is tried as an app asset, and if both fail, null
            // is returned after both stack traces are printed.
            afd = new AssetFileDescriptor(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (Throwable e1) {
            try {
                afd = Application.getInstance().getAssets().openFd(path);
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
            e1.printStackTrace();
        }
        return afd;
    }

    @Override
    public String getType(Uri uri) {
        return "application/pdf";
    }

}
