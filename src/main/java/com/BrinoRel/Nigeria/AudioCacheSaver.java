/*
 * Writes the map registered under the requested name to the app-private file of that name. While
 * it writes, it holds a foreground notification titled with that name. It then broadcasts SAVED,
 * or ERROR, with the request's extras copied on.
 */
package com.BrinoRel.Nigeria;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the map registered under EXTRA_FILENAME to the app's private file of that name, then
 * broadcasts SAVED, or ERROR when no map is registered or the write fails.
 */
public class AudioCacheSaver extends IntentService {
  public AudioCacheSaver() {
    super("AudioCacheSaver");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
    // Foreground is held only around the write, and stopForeground(true) also removes the
    // notification.
    startForeground(R.id.audio_cache_saver_notification,
        new NotificationCompat.Builder(this, "audio_cache")
            .setSmallIcon(android.R.drawable.ic_menu_save)
            .setContentTitle(fileName)
            .build());
    String action = "com.BrinoRel.Nigeria.AudioCacheSaver.broadcast.ERROR";
    AudioCacheMap map = AudioCacheService.getMap(fileName);
    if (map != null) {
      // openFileOutput replaces the file's contents. ERROR is also sent when no map is registered
      // under the name.
      try (OutputStream out = openFileOutput(fileName, MODE_PRIVATE)) {
        map.writeTo(out);
        action = "com.BrinoRel.Nigeria.AudioCacheSaver.broadcast.SAVED";
      } catch (IOException e) {
      }
    }
    stopForeground(true);
    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action).putExtras(intent));
  }
}
