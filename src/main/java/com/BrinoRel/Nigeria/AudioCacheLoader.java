/*
 * Handles one load request on the IntentService worker thread. It makes sure a map is registered
 * under the requested name, then fills that map from the app-private file of the same name. The
 * outcome is broadcast with every extra of the request copied on. A missing file is reported
 * without touching the registry.
 */
package com.BrinoRel.Nigeria;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's private file EXTRA_FILENAME into the map registered under that name,
 * registering a new one when none is. Broadcasts LOADED, FILE_NOT_FOUND or ERROR with the
 * request's EXTRA_FILENAME and EXTRA_MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {
  public AudioCacheLoader() {
    super("AudioCacheLoader");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
    // The action is raised in steps: FILE_NOT_FOUND at first, ERROR once the file exists, and
    // LOADED only after readFrom returns.
    String action = "com.BrinoRel.Nigeria.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    if (getFileStreamPath(fileName).exists()) {
      AudioCacheMap map = AudioCacheService.getMap(fileName);
      if (map == null) {
        map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        AudioCacheService.registerMap(fileName, map);
      }
      action = "com.BrinoRel.Nigeria.AudioCacheLoader.broadcast.ERROR";
      try (InputStream in = openFileInput(fileName)) {
        // readFrom puts entries one at a time, so a read that fails part way leaves the earlier
        // entries in the map. IllegalArgumentException comes from an unknown status name.
        map.readFrom(in);
        action = "com.BrinoRel.Nigeria.AudioCacheLoader.broadcast.LOADED";
      } catch (IOException | IllegalArgumentException e) {
      }
    }
    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action).putExtras(intent));
  }
}
