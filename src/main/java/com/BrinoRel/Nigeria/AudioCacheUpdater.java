/*
 * Marks one URI as downloaded in a named cache file and rewrites that file. A map registered under
 * the name is changed in place. Otherwise a throwaway, unregistered map is filled from the file if
 * it exists, then changed and written back, so a later load of that name sees the download. The
 * outcome is broadcast as SAVED or ERROR with the request's extras.
 */
package com.BrinoRel.Nigeria;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a finished download, EXTRA_KEY, as downloaded in the cache file AUDIO_CACHE_FILENAME,
 * which need not be the service's current one, and writes that file. Broadcasts SAVED or ERROR
 * with the request's extras.
 */
public class AudioCacheUpdater extends IntentService {
  public AudioCacheUpdater() {
    super("AudioCacheUpdater");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String fileName = intent.getStringExtra("com.BrinoRel.Nigeria.extra.AUDIO_CACHE_FILENAME");
    String key = intent.getStringExtra(AudioCacheService.EXTRA_KEY);
    startForeground(R.id.audio_cache_updater_notification,
        new NotificationCompat.Builder(this, "audio_cache")
            .setSmallIcon(android.R.drawable.ic_menu_save)
            .setContentTitle(fileName)
            .build());
    // SAVED is assumed and is replaced only when the catch runs.
    String action = "com.BrinoRel.Nigeria.AudioCacheUpdater.broadcast.SAVED";
    try {
      AudioCacheMap map = AudioCacheService.getMap(fileName);
      if (map == null) {
        map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        if (getFileStreamPath(fileName).exists()) {
          try (InputStream in = openFileInput(fileName)) {
            map.readFrom(in);
          }
        }
      }
      // Status comes first because setStatus creates the entry, while setFlag alone does nothing
      // for a URI the map does not hold.
      map.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);
      map.setFlag(key, true);
      try (OutputStream out = openFileOutput(fileName, MODE_PRIVATE)) {
        map.writeTo(out);
      }
    } catch (IOException | IllegalArgumentException e) {
      // IllegalArgumentException comes from readFrom meeting an unknown status name.
      action = "com.BrinoRel.Nigeria.AudioCacheUpdater.broadcast.ERROR";
    }
    stopForeground(true);
    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action).putExtras(intent));
  }
}
