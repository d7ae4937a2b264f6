/*
 * Downloads a URL into a file under a "downloads" subfolder of the app's private files directory,
 * doing the work on a new thread for each call. Listener calls are posted through the Handler made
 * in the constructor. A listener sees onStartDownloading once the output file is open and the URL
 * has parsed, then either onReceived with the absolute file path or onErrorReceived with the
 * failure.
 */
package com.jallafen.android.common.resources;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

// Downloads a remote resource into the app's "downloads" folder, reporting progress on the handler's thread
public class HttpResourceDownloader {
  /**
   * The no-argument Handler binds to the Looper of the thread that constructs this object, so
   * every listener callback runs on that thread.
   */
  private Handler           mHandler;

  public interface Listener {
    void onStartDownloading();
    void onReceived(String fPath);
    void onErrorReceived(Throwable fError);
  }

  public HttpResourceDownloader() {
    mHandler = new Handler();
  }

  /**
   * Returns at once and never blocks the caller. A null listener gets no callbacks. An existing
   * file named fName is truncated and overwritten.
   */
  public void download(final Context fContext, final String fUrl, final String fName, final Listener fListener) {
    new Thread(new Runnable() {
      public void run() {
        try {
          File lDownloadFolder = new File(fContext.getFilesDir() + File.separator + "downloads");
          if (!lDownloadFolder.exists()) {
            lDownloadFolder.mkdirs();
          }

          final File lDownloadFile = new File(lDownloadFolder, fName);
          FileOutputStream lOutputStream = new FileOutputStream(lDownloadFile);
          URL lUrl = new URL(fUrl);
          
          // If opening the file or parsing the URL throws, this is never reached, so the listener
          // gets onErrorReceived without a prior onStartDownloading.
          if (fListener != null) {
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                fListener.onStartDownloading();
              }
            });
          }

          InputStream inputStream = lUrl.openStream();

          byte[] lBuffer = new byte[1024];
          int lLength;
          // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
          while ((lLength = inputStream.read(lBuffer)) > 0) {
              lOutputStream.write(lBuffer, 0, lLength);
          }
          
          lOutputStream.close();
          inputStream.close();
          
          if (fListener != null) {
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                fListener.onReceived(lDownloadFile.getAbsolutePath());
              }
            });
          } 
  
        } catch (final Throwable fError) {
          // Catching Throwable sends any exception or error from the file, URL or stream steps to
          // the listener on the handler's thread.
          if (fListener != null) {
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                fListener.onErrorReceived(fError);
              }
            });
          }
        } 
      }
    }).start();
  }

}
