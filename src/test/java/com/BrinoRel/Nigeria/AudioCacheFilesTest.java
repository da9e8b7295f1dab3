/*
 * Robolectric tests of how AudioCacheService saves, loads and merges cache files, driven through
 * ServiceTestBase. Commands go to the live service, and the services it starts are run by hand or
 * by runUntil. Results are read from the recorded broadcasts and the app's private files.
 */
package com.BrinoRel.Nigeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheFilesTest extends ServiceTestBase {
  static final String A = "http://example.org/audio/a.mp3";
  static final String B = "http://example.org/audio/b.mp3";

  /**
   * ONLY_IF_CHANGED is set, so a save is expected only after a change since the last one.
   */
  Intent save(String fileName) {
    return new Intent(AudioCacheService.ACTION_SAVE_CACHE)
        .putExtra(AudioCacheService.EXTRA_FILENAME, fileName)
        .putExtra(AudioCacheService.EXTRA_ONLY_IF_CHANGED, true);
  }

  void downloaded(String uri) {
    service.setStatus(uri, CacheItem.CacheStatus.DOWNLOADED);
    service.setFlag(uri, true);
  }

  @Test
  public void savesOnlyWhenChangedAndNamed() throws Exception {
    downloaded(A);
    command(save("saved"));
    runUntil(() -> received(AudioCacheService.SAVED).size() == 1);
    assertTrue(app.getFileStreamPath("saved").length() > 0);

    // There is no change since the first save and no cache opened in this test, so neither command
    // may start a service.
    command(save("saved"));
    command(save(null).putExtra(AudioCacheService.EXTRA_ONLY_IF_CHANGED, false));
    assertNull(shadowOf(app).peekNextStartedService());
  }

  @Test
  public void loadsSavedFileIntoFreshService() throws Exception {
    downloaded(A);
    command(save("stored"));
    runUntil(() -> received(AudioCacheService.SAVED).size() == 1);
    // The registry is static and outlives the service, so clearing this name makes the new service
    // read the file instead of reusing the old map.
    AudioCacheService.registerMap("stored", null);
    controller.destroy();
    controller = Robolectric.buildService(AudioCacheService.class).create();
    service = controller.get();

    service.openCache("stored", false);
    runUntil(() -> received(AudioCacheService.LOADED).size() == 1);
    assertTrue(service.isDownloaded(A));
    assertEquals(CacheItem.CacheStatus.DOWNLOADED, service.getItem(A).status);

    // A name with no file ends in the service's ERROR broadcast.
    service.openCache("nothing", false);
    runUntil(() -> received(AudioCacheService.ERROR).size() == 1);
  }

  @Test
  public void mergesOlderFileAndDeletesIt() throws Exception {
    AudioCacheMap older = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
    older.setStatus(B, CacheItem.CacheStatus.DOWNLOADED);
    try (OutputStream out = app.openFileOutput("older", Context.MODE_PRIVATE)) {
      older.writeTo(out);
    }
    service.openCache("current", false);
    // Drops whatever openCache queued, so runUntil never runs it and the current map holds only
    // what the test adds.
    shadowOf(app).clearStartedServices();
    downloaded(A);

    // The loader runs with MERGE_AND_DELETE. The test expects B merged into the open map, the
    // older file removed, its registry entry cleared and a notfound_older preference set.
    run(new Intent(app, AudioCacheLoader.class)
        .putExtra(AudioCacheService.EXTRA_FILENAME, "older")
        .putExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE, true));
    runUntil(() -> received(AudioCacheService.LOADED).size() == 1
        && !app.getFileStreamPath("older").exists());
    assertTrue(service.isDownloaded(A));
    assertTrue(service.isCached(B));
    assertTrue(AudioCacheService.getMap("current").contains(B));
    assertNull(AudioCacheService.getMap("older"));
    assertTrue(app.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE)
        .getBoolean("notfound_older", false));
  }

  @Test
  public void savesUnsavedChangesOnDestroy() throws Exception {
    // The test expects the name to stay open after the missing-file ERROR, so the change made next
    // is written when the service is destroyed.
    service.openCache("closing", false);
    runUntil(() -> received(AudioCacheService.ERROR).size() == 1);
    downloaded(A);
    controller.destroy();
    runUntil(() -> app.getFileStreamPath("closing").length() > 0);
  }

  @Test
  public void startsLoadAskedForDuringSaveAfterSaved() throws Exception {
    service.openCache("first", false);
    runUntil(() -> received(AudioCacheService.ERROR).size() == 1);
    downloaded(A);
    command(save(null));
    // The saver is taken off the queue so it runs only when the test says. The load asked for
    // meanwhile must not start until the save has finished, and exactly one SAVED is expected.
    Intent saver = shadowOf(app).getNextStartedService();
    command(new Intent(AudioCacheService.ACTION_LOAD_CACHE));
    assertNull(shadowOf(app).peekNextStartedService());

    run(saver);
    runUntil(() -> received(AudioCacheService.LOADED).size() == 1);
    assertEquals(1, received(AudioCacheService.SAVED).size());
  }
}
