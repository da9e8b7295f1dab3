/*
 * Robolectric tests of downloads through AudioCacheService against a local HTTP server. They check
 * item status, file contents, the progress notification and foreground state. They also cover
 * autoplay broadcasts and which cache file records a download that finishes after another cache
 * was opened.
 */
package com.BrinoRel.Nigeria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloadTest extends ServiceTestBase {
  HttpServer server;

  @Before
  public void serve() throws Exception {
    // Port 0 lets the system pick a free port, which url reads back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      // Each body is the bytes of the request path, so a downloaded file can be checked against
      // its URL's path.
      byte[] body = path.getBytes();
      if (path.contains("missing")) {
        // Length -1 sends the 404 with no body.
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
        return;
      }
      // .html paths get a type with a charset parameter; other paths get audio/mpeg.
      exchange.getResponseHeaders().set("Content-Type",
          path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
  }

  @After
  public void stopServing() {
    server.stop(0);
  }

  String url(String name) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
  }

  Intent download(String uri, PendingIntent autoplay) {
    // AUTOPLAY is true only when a PendingIntent is given.
    return new Intent(AudioCacheService.ACTION_DOWNLOAD)
        .putExtra(AudioCacheService.EXTRA_FROM_URI, uri)
        .putExtra("com.BrinoRel.Nigeria.extra.AUTOPLAY", autoplay != null)
        .putExtra("com.BrinoRel.Nigeria.extra.AUTOPLAY_INTENT", autoplay);
  }

  PendingIntent autoplay() {
    return PendingIntent.getBroadcast(app, 0, new Intent("autoplay"), PendingIntent.FLAG_IMMUTABLE);
  }

  boolean autoplaySent() {
    return shadowOf(app).getBroadcastIntents().stream()
        .anyMatch(intent -> "autoplay".equals(intent.getAction()));
  }

  @Test
  public void downloadsIntoCache() throws Exception {
    String a = url("a.mp3"), b = url("b.mp3");
    command(download(a, autoplay()));
    command(download(b, null));
    // Both downloader intents are taken off the queue so the test can run them one at a time.
    Intent first = shadowOf(app).getNextStartedService();
    Intent second = shadowOf(app).getNextStartedService();
    run(first);
    runUntil(() -> received(AudioCacheService.DOWNLOADED).size() == 1);
    Notification progress = shadowOf((NotificationManager) app.getSystemService(
        Context.NOTIFICATION_SERVICE)).getNotification(R.id.audio_download_notification);
    // With one download still pending, the notification names the finished file and foreground is
    // still held. Autoplay fires for the first download, which asked for it.
    assertEquals("a.mp3", progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertFalse(shadowOf(service).isForegroundStopped());
    assertTrue(autoplaySent());

    run(second);
    runUntil(() -> received(AudioCacheService.DOWNLOADED).size() == 2);
    assertTrue(shadowOf(service).isForegroundStopped());
    for (String uri : new String[] {a, b}) {
      assertEquals(CacheItem.CacheStatus.DOWNLOADED, service.getItem(uri).status);
      assertTrue(service.isDownloaded(uri));
      assertArrayEquals(new java.net.URL(uri).getPath().getBytes(),
          Files.readAllBytes(new File(service.getFilePath(uri)).toPath()));
    }

    // A repeat request for a cached URI starts no downloader and answers ALREADY_IN_CACHE.
    command(download(a, null));
    assertNull(shadowOf(app).peekNextStartedService());
    runUntil(() -> received(AudioCacheService.ALREADY_IN_CACHE).size() == 1);
    assertTrue(shadowOf(service).isForegroundStopped());
  }

  @Test
  public void failedDownloadsEndInError() throws Exception {
    String page = url("page.html"), missing = url("missing.mp3");
    command(download(page, null));
    command(download(missing, null));
    runUntil(() -> received(AudioCacheService.ERROR).size() == 2);
    assertEquals(CacheItem.CacheStatus.ERROR, service.getItem(page).status);
    assertEquals(CacheItem.CacheStatus.ERROR, service.getItem(missing).status);
    // The downloader removes the target file of a failed request.
    assertFalse(new File(service.getFilePath(missing)).exists());
    assertTrue(shadowOf(service).isForegroundStopped());
    // An empty URI is refused without taking the service into the foreground.
    assertFalse(service.download(""));
    assertTrue(shadowOf(service).isForegroundStopped());
  }

  @Test
  public void recordsDownloadInEarlierCacheFile() throws Exception {
    String late = url("late.mp3");
    service.openCache("a", false);
    command(download(late, autoplay()));
    // Cache b is opened while the download asked for under a is queued, and the test expects the
    // result to land in a's file rather than b's map.
    service.openCache("b", false);
    runUntil(() -> received(AudioCacheService.DOWNLOADED).size() == 1);
    assertTrue(autoplaySent());
    assertTrue(shadowOf(service).isForegroundStopped());
    assertFalse(service.isCached(late));

    // Clearing the registry forces openCache to read a's file, where the download must show as
    // downloaded.
    AudioCacheService.registerMap("a", null);
    service.openCache("a", false);
    runUntil(() -> received(AudioCacheService.LOADED).size() == 1);
    assertTrue(service.isDownloaded(late));
  }
}
