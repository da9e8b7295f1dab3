/*
 * Starts a fresh AudioCacheService before each test and records every broadcast it sends through
 * LocalBroadcastManager. It also stands in for Android by running the services the service asks to
 * start. Tests send intents to the live service with command, execute one started service with
 * run, and drain the queue until a condition holds with runUntil.
 */
package com.BrinoRel.Nigeria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Starts AudioCacheService as Android does, records its broadcasts and runs what it starts. */
public abstract class ServiceTestBase {
  final Application app = RuntimeEnvironment.getApplication();
  /**
   * Filled on the main looper as broadcasts are delivered; tests may clear it.
   */
  final List<Intent> broadcasts = new ArrayList<>();
  ServiceController<AudioCacheService> controller;
  AudioCacheService service;

  private final BroadcastReceiver recorder = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      broadcasts.add(intent);
    }
  };

  @Before
  public void startService() {
    IntentFilter filter = new IntentFilter();
    for (String action : new String[] {AudioCacheService.DOWNLOADING, AudioCacheService.DOWNLOADED,
        AudioCacheService.ALREADY_IN_CACHE, AudioCacheService.LOADED, AudioCacheService.SAVED,
        AudioCacheService.CANCELLED, AudioCacheService.DELETED, AudioCacheService.STATUS_CHANGE,
        AudioCacheService.ERROR})
      filter.addAction(action);
    // Listing the default category lets broadcasts that carry it still match.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
    // Start id 1 stands for the start the system would make; command uses 2.
    controller = Robolectric.buildService(AudioCacheService.class,
        new Intent(AudioCacheService.ACTION_START)).create().startCommand(0, 1);
    service = controller.get();
  }

  /* the service's receivers live in a manager shared by all tests, so each test removes its own */
  @After
  public void stopService() {
    controller.destroy();
    LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
  }

  void command(Intent intent) {
    // Calls onStartCommand on the same instance instead of going through the started-services
    // queue.
    service.onStartCommand(intent, 0, 2);
  }

  List<Intent> received(String action) {
    List<Intent> found = new ArrayList<>();
    for (Intent intent : broadcasts)
      if (action.equals(intent.getAction()))
        found.add(intent);
    return found;
  }

  /* Android's part for one started service: builds its class with the intent and starts it */
  void run(Intent intent) throws Exception {
    // The intent must name its component, and each call builds a new instance of that class.
    Class<? extends Service> cls =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
    Robolectric.buildService(cls, intent).create().startCommand(0, 1);
  }

  /* runs each service started so far, and those they start, until done holds */
  void runUntil(BooleanSupplier done) throws Exception {
    long end = System.currentTimeMillis() + 10_000;
    while (true) {
      // Idling the main looper delivers pending local broadcasts and main-thread callbacks before
      // any services run.
      shadowOf(Looper.getMainLooper()).idle();
      // Services started by those just run are picked up in the same pass.
      for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
        run(intent);
      if (done.getAsBoolean())
        return;
      // Fails after ten seconds. The sleep gives background threads time between rounds.
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
  }
}
