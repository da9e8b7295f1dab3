/*
 * Robolectric tests of AudioCacheService's item calls, status reporting, deletion, binding and
 * least-recently-used eviction, each run against the service that ServiceTestBase starts.
 */
package com.BrinoRel.Nigeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest extends ServiceTestBase {
  static final String A = "http://example.org/audio/a.mp3";
  static final String B = "http://example.org/audio/b.mp3";
  static final String C = "http://example.org/audio/c.mp3";

  @Test
  public void startsAndBinds() {
    NotificationManager manager =
        (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // The saver and updater post their notifications on this channel id.
    assertNotNull(manager.getNotificationChannel("audio_cache"));
    ServiceBinder<?> binder = (ServiceBinder<?>) service.onBind(new Intent(app, AudioCacheService.class));
    assertSame(service, binder.getService());
  }

  @Test
  public void answersItemCallsAndReportsStatus() throws Exception {
    List<String> heard = new ArrayList<>();
    service.setStatusListener((key, status) -> heard.add(key + " " + status));
    service.setStatus(A, CacheItem.CacheStatus.QUEUED);
    service.setProgressAndStatus(A, 40, CacheItem.CacheStatus.DOWNLOADING);
    service.setFlag(A, true);
    // Only setStatus and setProgressAndStatus are expected to report, hence two STATUS_CHANGE
    // broadcasts. Progress ends at 50 because setProgress2 comes last.
    service.setProgress2(A, 50);
    runUntil(() -> received(AudioCacheService.STATUS_CHANGE).size() == 2);

    CacheItem item = service.getItem(A);
    assertEquals(CacheItem.CacheStatus.DOWNLOADING, item.status);
    assertEquals(50, item.progress);
    assertTrue(service.isCached(A));
    assertTrue(service.isDownloaded(A));
    assertEquals(new File(service.getCachePath(), "a.mp3").getPath(), service.getFilePath(A));
    // No temp path was ever set, so it stays empty.
    assertEquals("", service.getTempPath(A));
    assertEquals(List.of(A + " QUEUED", A + " DOWNLOADING"), heard);
    assertEquals("DOWNLOADING", received(AudioCacheService.STATUS_CHANGE).get(1)
        .getStringExtra(AudioCacheService.EXTRA_STATUS));
    // Unknown URIs answer false and an empty path.
    assertFalse(service.isCached(B));
    assertEquals("", service.getFilePath(B));
  }

  @Test
  public void deletesDownloadedFile() throws Exception {
    service.setStatus(A, CacheItem.CacheStatus.DOWNLOADED);
    service.setFlag(A, true);
    File file = createFile(service.getFilePath(A));
    command(new Intent(AudioCacheService.ACTION_DELETE)
        .putExtra(AudioCacheService.EXTRA_FROM_URI, A));
    runUntil(() -> !received(AudioCacheService.DELETED).isEmpty());
    assertFalse(file.exists());
    assertFalse(service.isDownloaded(A));
    assertEquals(A, received(AudioCacheService.DELETED).get(0)
        .getStringExtra(AudioCacheService.EXTRA_FROM_URI));

    broadcasts.clear();
    // delete on an unknown URI returns false. One round of runUntil then shows that no broadcast
    // was sent.
    assertFalse(service.delete(B));
    runUntil(() -> true);
    assertTrue(broadcasts.isEmpty());
  }

  @Test
  public void dropsLeastRecentlyUsedPastCapacity() throws Exception {
    // Registered before openCache so that the service uses this capacity-2 map.
    AudioCacheService.registerMap("small", new AudioCacheMap(2, null));
    service.openCache("small", false);
    service.setStatus(A, CacheItem.CacheStatus.READY);
    service.setStatus(B, CacheItem.CacheStatus.READY);
    File fileOfB = createFile(service.getFilePath(B));
    // Touching A turns the order A, B into B, A, so adding C evicts B and deletes its file.
    service.getItem(A);
    service.setStatus(C, CacheItem.CacheStatus.READY);
    runUntil(() -> !received(AudioCacheService.DELETED).isEmpty());
    assertFalse(fileOfB.exists());
    assertFalse(service.isCached(B));
    assertTrue(service.isCached(A));
    assertEquals(B, received(AudioCacheService.DELETED).get(0)
        .getStringExtra(AudioCacheService.EXTRA_FROM_URI));
  }

  static File createFile(String path) throws Exception {
    File file = new File(path);
    file.getParentFile().mkdirs();
    // createNewFile returns false if the file already exists, so a leftover file fails the test
    // here.
    assertTrue(file.createNewFile());
    return file;
  }
}
