/*
 * Streams one HTTP resource into a file on the IntentService worker thread. It announces
 * DOWNLOADING before connecting, PROGRESS after every chunk, and DOWNLOADED or ERROR at the end,
 * each with all request extras copied on. Any failure deletes the target file and reports the
 * exception text: an error status, an unacceptable content type, or an I/O or runtime exception.
 * The connection is disconnected in every case that reaches the finally block.
 */
package com.BrinoRel.Nigeria;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH over HTTP. Every broadcast carries the request's extras, so the
 * receiver can tell which cache file and autoplay request it belongs to.
 */
public class FileDownloader extends IntentService {
  public FileDownloader() {
    super("FileDownloader");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String fromUri = intent.getStringExtra("com.BrinoRel.Nigeria.extra.FROM_URI");
    File toFile = new File(intent.getStringExtra("com.BrinoRel.Nigeria.extra.TO_PATH"));
    String accept = intent.getStringExtra("com.BrinoRel.Nigeria.extra.ACCEPT_HEADER");
    // Entries match only as lowercase media types without parameters.
    ArrayList<String> unacceptableTypes =
        intent.getStringArrayListExtra("com.BrinoRel.Nigeria.extra.UNACCEPTABLE_MIME_TYPES");
    broadcast("com.BrinoRel.Nigeria.FileDownloader.broadcast.DOWNLOADING", intent);
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(fromUri).openConnection();
      if (accept != null)
        connection.setRequestProperty("Accept", accept);
      int code = connection.getResponseCode();
      // Codes of 400 and above fail; lower codes go on to read the body.
      if (code >= 400)
        throw new IOException("HTTP " + code + " for " + fromUri);
      String contentType = connection.getContentType();
      // Only the media type is compared, so "text/html; charset=utf-8" is checked as "text/html".
      if (contentType != null && unacceptableTypes != null
          && unacceptableTypes.contains(contentType.split(";")[0].trim().toLowerCase()))
        throw new IOException("Unacceptable content type " + contentType + " for " + fromUri);
      // The value is -1 when the server sends no length, and it is passed on unchanged in
      // TOTAL_BYTES.
      long total = connection.getContentLengthLong();
      long progress = 0;
      byte[] buffer = new byte[8192];
      try (InputStream in = connection.getInputStream();
           OutputStream out = new FileOutputStream(toFile)) {
        for (int read; (read = in.read(buffer)) > 0; ) {
          out.write(buffer, 0, read);
          progress += read;
          // One broadcast per read of up to 8192 bytes, carrying the running byte count.
          Intent progressIntent =
              new Intent("com.BrinoRel.Nigeria.FileDownloader.broadcast.PROGRESS").putExtras(intent);
          progressIntent.putExtra("com.BrinoRel.Nigeria.extra.PROGRESS_BYTES", progress);
          progressIntent.putExtra("com.BrinoRel.Nigeria.extra.TOTAL_BYTES", total);
          LocalBroadcastManager.getInstance(this).sendBroadcast(progressIntent);
        }
      }
      broadcast("com.BrinoRel.Nigeria.FileDownloader.broadcast.DOWNLOADED", intent);
    } catch (IOException | RuntimeException e) {
      // This also deletes a file already at TO_PATH when the failure came before writing began.
      toFile.delete();
      Intent errorIntent =
          new Intent("com.BrinoRel.Nigeria.FileDownloader.broadcast.ERROR").putExtras(intent);
      errorIntent.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, e.toString());
      LocalBroadcastManager.getInstance(this).sendBroadcast(errorIntent);
    } finally {
      if (connection != null)
        connection.disconnect();
    }
  }

  private void broadcast(String action, Intent request) {
    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action).putExtras(request));
  }
}
