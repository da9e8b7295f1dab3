/*
 * Runs the audio download cache as an Android service that holds one active AudioCacheMap, turns
 * start intents into save, load, download and delete work, and hands that work to helper services
 * (AudioCacheSaver, AudioCacheLoader, FileDownloader, AudioCacheUpdater). Four inner receivers,
 * registered in onCreate and unregistered in onDestroy, pick up the helpers' local broadcasts and
 * report results again under this service's own action names. savingFile, loadingFile and
 * queuedFile keep a load from starting while a save runs. The pending set and the activeDownloads
 * count keep a foreground notification up until tracked downloads end, and then the cache is saved
 * if lastChangeTime is newer than lastSyncTime.
 */
package com.BrinoRel.Nigeria;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements CacheStatusListener only so clients can plug in one outside listener, which
 * cacheStatusListener calls after its own bookkeeping.
 */
public class AudioCacheService extends Service implements CacheStatusListener {
  /**
   * The map that every item query and change goes to. openCache and merge loads swap it for
   * another instance, and onDestroy sets it to null, which is why the public accessors check it
   * for null.
   */
  AudioCacheMap cache;
  /* caches registered by file name, shared by all users of the service */
  private static Map<String, AudioCacheMap> registry;
  /* progress notification shown while downloads are running */
  private static final int NOTIFICATION_ID = R.id.audio_download_notification;
  /**
   * Built once on first use and then reused, so the foreground start and the progress updates all
   * change the same builder.
   */
  private NotificationCompat.Builder notificationBuilder;
  private NotificationManager notificationManager;
  /**
   * Goes up once for each download this service actually starts and down once when a tracked
   * download finishes, is cancelled or fails. It is clamped at zero, and reaching zero triggers a
   * save and leaves the foreground.
   */
  private int activeDownloads;

  /**
   * Name of the cache file the active map belongs to. It is empty until openCache runs. It is the
   * fallback name for save and load requests and is stamped on each download so the receivers can
   * tell whether a result belongs to the active cache.
   */
  String currentFile = "";
  /**
   * Only queuedFile starts as "" here. savingFile and loadingFile are set to "" in onCreate. A
   * non-empty savingFile or loadingFile blocks a second start for the same name, and queuedFile
   * holds at most one load waiting for a save to end.
   */
  private String savingFile, loadingFile, queuedFile = "";
  /**
   * URIs with a download in flight. The set is created on first use and set back to null whenever
   * it empties, so isPending treats null as empty. ArraySet drops duplicate adds.
   */
  private Set<String> pending;
  /**
   * lastChangeTime is stamped on every status change and after loads, and lastSyncTime on each
   * confirmed save. isStale compares the two.
   */
  private long lastChangeTime, lastSyncTime;
  private CacheStatusListener.StatusListener statusListener;
  private AudioCacheSaverReceiver saverReceiver;
  private AudioCacheLoaderReceiver loaderReceiver;
  private AudioCacheUpdaterReceiver fileUpdaterReceiver;
  private FileDownloaderReceiver downloaderReceiver;

  /**
   * Assigned in onCreate. Every broadcast helper sends through it, so none of them may run before
   * onCreate.
   */
  LocalBroadcastManager broadcastManager;

  /**
   * Java runs all field initializers before this body, so mapDeleteListener is already set here
   * even though it is declared further down. The status listener is attached later, in onCreate.
   */
  public AudioCacheService() {
    cache = new AudioCacheMap(getDefaultCacheSize(), mapDeleteListener);
  }

  @Override
  public void setStatusListener(CacheStatusListener.StatusListener listener) {
    statusListener = listener;
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Each bind gets a new ServiceBinder built around this instance, so clients call the service's
    // methods directly.
    return new ServiceBinder<AudioCacheService>(this);
  }

  /**
   * Returning true asks the system to call onRebind, rather than onBind, when clients bind again
   * after all of them have unbound.
   */
  @Override
  public boolean onUnbind(Intent intent) {
    // All clients have unbound with unbindService()
    return true;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    broadcastManager = LocalBroadcastManager.getInstance(this);
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // Notification channels exist only from API 26. The id "audio_cache" must match the one
    // getNotificationBuilder uses. Low importance, a secret lock-screen entry and no badge, lights
    // or vibration keep the download notice quiet.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel =
          new NotificationChannel(
              "audio_cache",
              getString(R.string.audio_manager_notification_channel),
              NotificationManager.IMPORTANCE_LOW);
      notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
      notificationChannel.setShowBadge(false);
      notificationChannel.enableLights(false);
      notificationChannel.enableVibration(false);
      notificationManager.createNotificationChannel(notificationChannel);
    }

    // The constructor's map normally survives to this point. It is replaced only when it is
    // missing or is the EMPTY sentinel.
    if (cache == null || cache == AudioCacheMap.EMPTY)
      cache = new AudioCacheMap(getDefaultCacheSize(), mapDeleteListener);
    // Attaching the listener here makes status changes stamp lastChangeTime and go out as
    // STATUS_CHANGE broadcasts.
    cache.statusListener = cacheStatusListener;

    // Each receiver is registered only when its field is null, so a repeated onCreate does not
    // register it twice. This one covers the downloader's downloading, downloaded, progress,
    // cancelled and error actions.
    if (downloaderReceiver == null) {
      IntentFilter filter = new IntentFilter("com.BrinoRel.Nigeria.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.BrinoRel.Nigeria.FileDownloader.broadcast.DOWNLOADING");
      filter.addAction("com.BrinoRel.Nigeria.FileDownloader.broadcast.PROGRESS");
      filter.addAction("com.BrinoRel.Nigeria.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.BrinoRel.Nigeria.FileDownloader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      downloaderReceiver = new FileDownloaderReceiver();
      broadcastManager.registerReceiver(downloaderReceiver, filter);
    }
    if (saverReceiver == null) {
      IntentFilter filter = new IntentFilter("com.BrinoRel.Nigeria.AudioCacheSaver.broadcast.SAVED");
      filter.addAction("com.BrinoRel.Nigeria.AudioCacheSaver.broadcast.CANCELLED");
      filter.addAction("com.BrinoRel.Nigeria.AudioCacheSaver.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      saverReceiver = new AudioCacheSaverReceiver();
      broadcastManager.registerReceiver(saverReceiver, filter);
      // Reset together with registration so that no leftover in-progress name blocks the first
      // save.
      savingFile = "";
    }
    if (loaderReceiver == null) {
      IntentFilter filter = new IntentFilter("com.BrinoRel.Nigeria.AudioCacheLoader.broadcast.LOADED");
      filter.addAction("com.BrinoRel.Nigeria.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
      filter.addAction("com.BrinoRel.Nigeria.AudioCacheLoader.broadcast.CANCELLED");
      filter.addAction("com.BrinoRel.Nigeria.AudioCacheLoader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      loaderReceiver = new AudioCacheLoaderReceiver();
      broadcastManager.registerReceiver(loaderReceiver, filter);
      loadingFile = "";
    }
    if (fileUpdaterReceiver == null) {
      IntentFilter filter = new IntentFilter("com.BrinoRel.Nigeria.AudioCacheUpdater.broadcast.SAVED");
      filter.addAction("com.BrinoRel.Nigeria.AudioCacheUpdater.broadcast.CANCELLED");
      filter.addAction("com.BrinoRel.Nigeria.AudioCacheUpdater.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      fileUpdaterReceiver = new AudioCacheUpdaterReceiver();
      broadcastManager.registerReceiver(fileUpdaterReceiver, filter);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // Dispatches on the action. The START and SET_ITEM branches do nothing, and any unknown action
    // falls through to the return.
    String action = intent.getAction();
    if (action.equals(AudioCacheService.ACTION_START)) {

    } else if (action.equals(AudioCacheService.ACTION_SAVE_CACHE)) {
      String fileName = intent.getStringExtra(EXTRA_FILENAME);
      // A missing or empty name falls back to currentFile. If both are empty, startSaver ignores
      // the request.
      if (fileName == null || fileName.length() == 0) {
        if (currentFile != null && currentFile.length() > 0) {
          fileName = currentFile;
        }
      }
      // With ONLY_IF_CHANGED set, the save runs only when the cache is stale. For example,
      // lastChangeTime 5000 and lastSyncTime 4000 gives a save, while 4000 and 4000 skips it.
      if (!intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false) || isStale())
        saveFile(fileName);
    } else if (action.equals(AudioCacheService.ACTION_LOAD_CACHE)) {
      String fileName = intent.getStringExtra(EXTRA_FILENAME);
      if (fileName == null || fileName.length() == 0) {
        if (currentFile != null && currentFile.length() > 0) {
          fileName = currentFile;
        }
      }
      // Uses the same name fallback. startLoader may defer the load or drop it as a duplicate.
      startLoader(fileName);
    } else if (action.equals(AudioCacheService.ACTION_SET_ITEM)) {

    } else if (action.equals(AudioCacheService.ACTION_DOWNLOAD)) {
      // The overwrite and autoplay flags default to false when the caller leaves them out.
      String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
      boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
      boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
      PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
      enqueueDownload(fromUri, overwrite, autoplay, autoplayIntent);
    } else if (action.equals(AudioCacheService.ACTION_DELETE)) {
      String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
      delete(fromUri);
    }

    // START_NOT_STICKY means the system does not recreate the service after killing it unless new
    // start intents are waiting.
    return START_NOT_STICKY;
  }

  /* keeps the service in the foreground with a progress notification while downloads are queued */
  private void showForegroundNotification(Notification progressIndicator) {
    activeDownloads++; // if there are no downloads, the service should be stoppable.
    // Every call reuses NOTIFICATION_ID, so a second download replaces the shown notification
    // instead of adding another.
    startForeground(NOTIFICATION_ID, progressIndicator);
  }

  /* saves the current cache if it has changed since the last save */
  private void saveCurrent() {
    // Saves under currentFile. When that is empty, startSaver does nothing.
    if (isStale())
      startSaver(currentFile, cache);
  }

  final void saveFile(String fileName) {
    // Unlike saveCurrent, this saves even when nothing has changed.
    startSaver(fileName, cache);
  }

  private void startSaver(String fileName, AudioCacheMap map) {
    // An empty name or a null map is ignored. A name already being saved returns early, so
    // repeated requests start the saver only once.
    if (fileName != null && fileName.length() > 0 && map != null) {
      if (fileName.equals(savingFile))
        return;
      Intent saveIntent = new Intent(this, AudioCacheSaver.class);
      // Registering first makes getMap(fileName) return this map while the saver runs.
      registerMap(fileName, map);
      saveIntent.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
      // Stays set until AudioCacheSaverReceiver sees SAVED, CANCELLED or ERROR for this name.
      savingFile = fileName;
      // ContextCompat uses startForegroundService on API 26 and later and plain startService below
      // that.
      ContextCompat
          .startForegroundService(this, saveIntent);
    }
  }

  final void startLoader(String fileName) {
    if (fileName != null && fileName.length() > 0) {
      // A second request for the file that is already loading is dropped.
      if (fileName.equals(loadingFile))
        return;
      // While a save runs, the load waits in queuedFile. A later request overwrites an earlier
      // one, so if A and then B are requested during a save, only B loads afterwards.
      if (savingFile != null && savingFile.length() > 0) {
        queuedFile = fileName; // started by the saver receiver once the save ends
        return;
      }
      Intent loadIntent = new Intent(this, AudioCacheLoader.class);
      loadIntent.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
      loadingFile = fileName;
      this.startService(loadIntent);
      // Clears the queue entry when this call is the deferred load being run.
      if (fileName.equals(queuedFile))
        queuedFile = "";
    }
  }

  /**
   * The registry is static and created on first use, so it is shared by every instance in the
   * process. An empty name is ignored and a null map removes the entry.
   */
  public static void registerMap(String filename, AudioCacheMap map) {
    if (filename != null && filename.length() > 0) {
      if (registry == null)
        registry = new ConcurrentHashMap<String, AudioCacheMap>();
      if (map != null)
        registry.put(filename, map);
      else
        registry.remove(filename);
    }
  }

  /**
   * Returns null for an empty name, before any map has been registered, or when no map is
   * registered under the name.
   */
  public static AudioCacheMap getMap(String filename) {
    if (filename != null && filename.length() > 0 && registry != null) {
      return registry.get(filename);
    }
    return null;
  }

  /**
   * With no registered map for the name, a fresh empty map becomes current and is registered, and
   * the loader is started to fill it. Otherwise the registered instance is adopted, its listeners
   * are pointed at this service, and, when mergeFromCurrent is set and it is a different object,
   * the previous map is passed to its mergeFrom.
   */
  final void openCache(String fileName, boolean mergeFromCurrent) {
    AudioCacheMap newMap = AudioCacheService.getMap(fileName);

    if (newMap == null) { // no matching map exists at the service level so create one
      cache = new AudioCacheMap(getDefaultCacheSize(), mapDeleteListener);
      cache.statusListener = cacheStatusListener;

      AudioCacheService.registerMap(fileName, cache);
      startLoader(fileName);
    } else {                     // use the existing instance so updates go to the one true cache
      newMap.deleteListener = mapDeleteListener;
      newMap.statusListener = cacheStatusListener;
      if (mergeFromCurrent && cache != null && newMap != cache)
        newMap.mergeFrom(cache);
      cache = newMap;
    }
    // Set in both branches. The loader's standard LOADED broadcast is acted on only when its name
    // equals this value.
    currentFile = fileName;
  }

  private boolean isStale() {
    // Strict comparison: equal timestamps count as already saved.
    return lastChangeTime > lastSyncTime;
  }

  private void addPending(String fromUri) {
    if (pending == null)
      pending = new ArraySet<String>();
    pending.add(fromUri);
  }

  /**
   * Null-safe. A null pending set or a null URI reads as not pending.
   */
  final boolean isPending(String fromUri) {
    if (pending == null || fromUri == null || !pending.contains(fromUri))
      return false;
    return true;
  }

  /**
   * Same as enqueueDownload with no overwrite and no autoplay.
   */
  public final boolean download(String fromUri) {
    return enqueueDownload(fromUri, false, false, null);
  }

  // low-profile background progress notification
  private NotificationCompat.Builder getNotificationBuilder() {
    // Calls made later on the shared builder, such as setContentText and setProgress, stay on it
    // and carry into the next build.
    if (notificationBuilder == null)
      notificationBuilder =
          new NotificationCompat.Builder(
          getApplicationContext(), "audio_cache")
          .setContentTitle(getString(R.string.status_downloading))
          .setCategory(NotificationCompat.CATEGORY_SERVICE)
          .setSmallIcon(android.R.drawable.stat_sys_download)
          .setTicker("")
          .setOnlyAlertOnce(true)
          .setOngoing(true)
          .setShowWhen(false);
    return notificationBuilder;
  }

  /**
   * Returns true when the URI is already pending, is already cached with its file present, or a
   * download was started. Returns false for a null cache, an empty URI, or no network.
   */
  public final boolean enqueueDownload(String fromUri,
                                       boolean overwrite,
                                       boolean autoplay,
                                       PendingIntent autoplayIntent) {
    // Returning early here keeps activeDownloads from being raised twice for one URI.
    if (isPending(fromUri))
      return true;
    boolean requiresDownload =
        cache != null && fromUri != null && fromUri.length() > 0;
    if (requiresDownload) {
      // A cache entry whose file is gone falls through and is downloaded again. An entry whose
      // file exists is marked READY and reported as ALREADY_IN_CACHE without entering the
      // foreground.
      if (!overwrite && cache.contains(fromUri)) {
        String toPath = cache.getFilePath(fromUri);
        File file = new File(toPath);
        if (file.exists()) {
          cache.setStatus(fromUri, CacheItem.CacheStatus.READY);
          broadcastAlreadyCached(fromUri, toPath);
          return true;
        }
      }
      if (NetworkCheck.isOnline()) {
        cache.setStatus(fromUri, CacheItem.CacheStatus.QUEUED);
        // Makes sure the cache directory exists before the temporary path inside it is handed out.
        new File(cache.getPath()).mkdirs();
        String downloadLocation = cache.createTempPath(fromUri);
        cache.setTempPath(fromUri, downloadLocation);
        Intent fileDownloaderIntent = new Intent(this, FileDownloader.class);
        fileDownloaderIntent.putExtra("com.BrinoRel.Nigeria.extra.FROM_URI", fromUri);
        // The downloader is given the final file path, while the temporary path is only recorded
        // in the map.
        fileDownloaderIntent.putExtra("com.BrinoRel.Nigeria.extra.TO_PATH", cache.getFilePath(fromUri));
        fileDownloaderIntent.putExtra("com.BrinoRel.Nigeria.extra.ACCEPT_HEADER", "audio/*");
        fileDownloaderIntent.putExtra("com.BrinoRel.Nigeria.extra.AUTOPLAY", autoplay);
        // Receivers compare this stamp with currentFile to decide whether the result belongs to
        // the active cache or must go to AudioCacheUpdater.
        fileDownloaderIntent.putExtra("com.BrinoRel.Nigeria.extra.AUDIO_CACHE_FILENAME", currentFile);
        fileDownloaderIntent.putExtra(
            AudioCacheService.EXTRA_TIMESTAMP, System.currentTimeMillis());
        if (autoplayIntent != null)
          fileDownloaderIntent.putExtra("com.BrinoRel.Nigeria.extra.AUTOPLAY_INTENT", autoplayIntent);
        // The overwrite argument only decides the cache check above. The downloader is always sent
        // false.
        fileDownloaderIntent.putExtra(AudioCacheService.EXTRA_OVERWRITE, false);

        ArrayList<String> unacceptableTypes = new ArrayList<String>();
        // The downloader gets text/html as a type to refuse.
        unacceptableTypes.add("text/html");
        fileDownloaderIntent.putStringArrayListExtra(
            "com.BrinoRel.Nigeria.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);

        // The notification and the count go up only for a download that is started.
        showForegroundNotification(getNotificationBuilder().setContentText("").build());
        startService(fileDownloaderIntent);
        // Added after the service has started, so isPending is true from here until a receiver
        // removes the URI.
        addPending(fromUri);
        return true;
      }
    }
    return false;
  }

  public final boolean delete(String fromUri) {
    // Requires a cached URI and network access. Returns true for any cached URI, even when its
    // path is empty or its file is already gone.
    boolean proceed =
        cache != null && fromUri != null && fromUri.length() > 0 && NetworkCheck.isOnline();
    if (proceed && cache.contains(fromUri)) {
      final String path = cache.getFilePath(fromUri);
      if (path != null && path.length() > 0) {
        File file = new File(path);
        // The file is removed on a FileDeleteTask. Its callback either resets the flag and status
        // and broadcasts DELETED, or broadcasts an ERROR that carries the path in its message.
        if (file.exists()) {
          new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
            @Override
            public void onResult(boolean success) {
              if (success) {
                cache.setFlag(fromUri, false);
                cache.setStatus(fromUri, CacheItem.CacheStatus.READY);
                broadcastDeleted(fromUri, path);
              } else {
                broadcastErrorFor(
                    fromUri, getString(R.string.unable_to_delete_file, path));
              }
            }
          }).execute(path);
          return true;
        } else {
          // When the file is already gone, only the flag and status are reset and nothing is
          // broadcast.
          cache.setFlag(fromUri, false);
          cache.setStatus(fromUri, CacheItem.CacheStatus.READY);
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Like the accessors below it, this falls back to an empty string, CacheItem.empty() or false,
   * or does nothing, when cache is null, as it is after onDestroy.
   */
  public final String getCachePath() {
    return cache != null ? cache.getPath() : "";
  }

  public final CacheItem getItem(String fromUri) {
    return cache != null ? cache.getItem(fromUri) : CacheItem.empty();
  }

  public final boolean isDownloaded(String fromUri) {
    return cache != null ? cache.isDownloaded(fromUri) : false;
  }

  public final boolean isCached(String fromUri) {
    return cache != null ? cache.contains(fromUri) : false;
  }

  public final void setFlag(String fromUri, boolean hasBeenPlayed) {
    if (cache != null)
      cache.setFlag(fromUri, hasBeenPlayed);
  }

  public final void setProgress2(String fromUri, int progress) {
    if (cache != null)
      cache.setProgress(fromUri, progress);
  }

  public final void setStatus(String fromUri, CacheItem.CacheStatus cacheStatus) {
    if (cache != null)
      cache.setStatus(fromUri, cacheStatus);
  }

  public final void setProgressAndStatus(String fromUri,
                                         int progress, CacheItem.CacheStatus cacheStatus) {
    if (cache != null)
      cache.setProgressAndStatus(fromUri, progress, cacheStatus);
  }

  public final String getFilePath(String fromUri) {
    return cache != null ? cache.getFilePath(fromUri) : "";
  }

  public final String getTempPath(String fromUri) {
    if (cache != null)
      return cache.getTempPath(fromUri);
    return "";
  }

  /**
   * The receivers are removed before saveCurrent, so the SAVED reply for this last save never
   * reaches this instance. Clearing savingFile first keeps startSaver's duplicate check from
   * blocking it.
   */
  @Override
  public void onDestroy() {
    if (downloaderReceiver != null) {
      broadcastManager.unregisterReceiver(downloaderReceiver);
      downloaderReceiver = null;
    }
    if (saverReceiver != null) {
      broadcastManager.unregisterReceiver(saverReceiver);
      saverReceiver = null;
      savingFile = "";
    }
    if (loaderReceiver != null) {
      broadcastManager.unregisterReceiver(loaderReceiver);
      loaderReceiver = null;
      loadingFile = "";
    }
    if (fileUpdaterReceiver != null) {
      broadcastManager.unregisterReceiver(fileUpdaterReceiver);
      fileUpdaterReceiver = null;
    }
    saveCurrent();
    // The map may stay in the static registry after this instance is gone, so its listeners are
    // detached so that it stops calling back into this service.
    if (cache != null) {
      cache.statusListener = null;
      cache.deleteListener = null;
    }
    cache = null;
    super.onDestroy();
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  /**
   * Handles results for any download that carries the active cache file's name, or whose URI the
   * current map reports as downloaded. Other downloaders' results only reach the AudioCacheUpdater
   * hand-off in the DOWNLOADED branch.
   */
  public class FileDownloaderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      boolean isCurrentFile = false;
      String fileName = intent.getStringExtra("com.BrinoRel.Nigeria.extra.AUDIO_CACHE_FILENAME");
      if (fileName != null && fileName.equals(currentFile))
        isCurrentFile = true;

      if ("com.BrinoRel.Nigeria.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
        String fromUri = intent.getStringExtra("com.BrinoRel.Nigeria.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0 && (isCurrentFile || cache.isDownloaded(fromUri))) {
          String toPath = intent.getStringExtra("com.BrinoRel.Nigeria.extra.TO_PATH");
          cache.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADING);
          // Adding the URI here also covers a download this instance did not start. The set
          // ignores duplicates.
          addPending(fromUri);
          broadcastDownloading(fromUri, toPath);
        }
      }
      if ("com.BrinoRel.Nigeria.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
        String fromUri = intent.getStringExtra("com.BrinoRel.Nigeria.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0) {
          if (isCurrentFile || cache.isDownloaded(fromUri)) {
            String toPath = intent.getStringExtra("com.BrinoRel.Nigeria.extra.TO_PATH");
            cache.setFlag(fromUri, true);
            cache.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
            // Fires the caller's autoplay PendingIntent. An intent that was already cancelled is
            // silently skipped.
            if (intent.getBooleanExtra("com.BrinoRel.Nigeria.extra.AUTOPLAY", false)) {
              PendingIntent autoplayIntent =
                  intent.getParcelableExtra("com.BrinoRel.Nigeria.extra.AUTOPLAY_INTENT");
              if (autoplayIntent != null) {
                try {
                  autoplayIntent.send();
                } catch (PendingIntent.CanceledException cx) {
                }
              }
            }
            // Worked out before the URI is removed from pending, since isPending would read false
            // afterwards.
            boolean wasActivePlayRequest = isCurrentFile || isPending(fromUri);
            if (pending != null) {
              pending.remove(fromUri);
              if (pending.isEmpty())
                pending = null;
            }
            broadcastDownloaded(fromUri, toPath);
            if (wasActivePlayRequest) {
              activeDownloads--;
              // Clamped because untracked completions can arrive with the count already at zero.
              // At zero the cache is saved if stale and the notification is removed.
              if (activeDownloads <= 0) {
                activeDownloads = 0;
                saveCurrent();
                stopForeground(true);
              }
            }
          }
          // A result for another cache file is handed to AudioCacheUpdater with all the original
          // extras plus the file name, the key and the path. If the URI is still pending, that
          // service's SAVED broadcast later clears it and lowers the count.
          if (!isCurrentFile) {
            String toPath = intent.getStringExtra("com.BrinoRel.Nigeria.extra.TO_PATH");
            if (fileName != null && fileName.length() > 0 && fromUri != null && fromUri.length() > 0
                && toPath != null && toPath.length() > 0) {
              Intent updaterIntent =
                  new Intent("com.BrinoRel.Nigeria.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                      getApplicationContext(), AudioCacheUpdater.class);
              updaterIntent.putExtras(intent.getExtras());
              updaterIntent.putExtra("com.BrinoRel.Nigeria.extra.AUDIO_CACHE_FILENAME", fileName);
              updaterIntent.putExtra(AudioCacheService.EXTRA_KEY, fromUri);
              updaterIntent.putExtra(AudioCacheService.EXTRA_PATH, toPath);
              ContextCompat
                  .startForegroundService(AudioCacheService.this, updaterIntent);
            }
          }
        }
      } else if ("com.BrinoRel.Nigeria.FileDownloader.broadcast.PROGRESS".equals(action)) {
        String fromUri = intent.getStringExtra("com.BrinoRel.Nigeria.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0 && (isCurrentFile || cache.isDownloaded(fromUri))) {
          long progress = intent.getLongExtra("com.BrinoRel.Nigeria.extra.PROGRESS_BYTES", 0);
          long max = intent.getLongExtra("com.BrinoRel.Nigeria.extra.TOTAL_BYTES", 0);
          String toPath = intent.getStringExtra("com.BrinoRel.Nigeria.extra.TO_PATH");
          // The name shown is the last path segment after '/' or, failing that, after '\'. For
          // example "/data/files/a.mp3" shows "a.mp3", and a path with neither separator is shown
          // whole.
          int slash;
          String displayName = "";
          if (toPath != null) {
            slash = toPath.lastIndexOf('/');
            if (slash < 0)
              slash = toPath.lastIndexOf('\\');
            if (slash >= 0)
              displayName = toPath.substring(slash + 1);
            else
              displayName = toPath;
          }
          Notification notification = getNotificationBuilder()
              .setContentText(displayName)
              .setProgress((int) max, (int) progress, false)
              .build();
          // Notifying under the foreground notification's id updates it in place.
          notificationManager.notify(NOTIFICATION_ID, notification);
        }
      } else if ("com.BrinoRel.Nigeria.FileDownloader.broadcast.CANCELLED".equals(action)) {
        String fromUri = intent.getStringExtra("com.BrinoRel.Nigeria.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0 && (isCurrentFile || cache.isDownloaded(fromUri))) {
          cache.setStatus(fromUri, CacheItem.CacheStatus.CANCELLED);
          // The bookkeeping matches the DOWNLOADED branch: pending is cleared and the count is
          // lowered only for tracked downloads.
          if (isCurrentFile || isPending(fromUri)) {
            if (pending != null) {
              pending.remove(fromUri);
              if (pending.isEmpty())
                pending = null;
            }
            activeDownloads--;
            if (activeDownloads <= 0) {
              activeDownloads = 0;
              saveCurrent();
              stopForeground(true);
            }
          }
        }
      } else if ("com.BrinoRel.Nigeria.FileDownloader.broadcast.ERROR".equals(action)) {
        String fromUri = intent.getStringExtra("com.BrinoRel.Nigeria.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0 && (isCurrentFile || cache.isDownloaded(fromUri))) {
          cache.setStatus(fromUri, CacheItem.CacheStatus.ERROR);
          String errorMessage = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
          // broadcastError puts the downloader's message in the FILE extra.
          if (errorMessage != null && errorMessage.length() > 0)
            broadcastError(errorMessage);
          else
            broadcastError();
          if (isCurrentFile || isPending(fromUri)) {
            if (pending != null) {
              pending.remove(fromUri);
              if (pending.isEmpty())
                pending = null;
            }
            activeDownloads--;
            if (activeDownloads <= 0) {
              activeDownloads = 0;
              saveCurrent();
              stopForeground(true);
            }
          }
        }
      }
    }
  }

  /**
   * Acts only on a result for the name in savingFile. Every outcome frees savingFile and runs any
   * load that was deferred behind the save.
   */
  public class AudioCacheSaverReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if ("com.BrinoRel.Nigeria.AudioCacheSaver.broadcast.SAVED".equals(action)) {
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        if (fileName != null && fileName.equals(savingFile)) {
          // Marks the cache as in sync, so isStale stays false until the next status change.
          lastSyncTime = System.currentTimeMillis();
          broadcastSaved(fileName);
          savingFile = "";
          if (queuedFile != null && queuedFile.length() > 0) {
            startLoader(queuedFile);
            queuedFile = "";
          }
        }
      } else if ("com.BrinoRel.Nigeria.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        if (fileName != null && fileName.equals(savingFile)) {
          broadcastCancelled(fileName);
          savingFile = "";
          if (queuedFile != null && queuedFile.length() > 0) {
            startLoader(queuedFile);
            queuedFile = "";
          }
        }
      } else if ("com.BrinoRel.Nigeria.AudioCacheSaver.broadcast.ERROR".equals(action)) {
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        if (fileName != null && fileName.equals(savingFile)) {
          broadcastError();
          savingFile = "";
          if (queuedFile != null && queuedFile.length() > 0) {
            startLoader(queuedFile);
            queuedFile = "";
          }
        }
      }
    }
  }

  public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // With MERGE_AND_DELETE set, the loaded file is folded into the active cache and then
      // deleted. A merge broadcast that names the current file, or names a file with no registered
      // map, is ignored.
      if ("com.BrinoRel.Nigeria.AudioCacheLoader.broadcast.LOADED".equals(action)) {
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        if (fileName != null && fileName.length() > 0) {
          boolean mergeAndDelete =
              intent.getBooleanExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE, false);
          if (mergeAndDelete) { // <- merge the loaded file into the current cache, then delete it
            if (fileName != null && fileName.length() > 0 && !fileName.equals(currentFile)) {
              AudioCacheMap newMap = AudioCacheService.getMap(fileName);
              if (newMap != null) { // <- a "merge" map has been loaded so merge it into current
                newMap.deleteListener = mapDeleteListener;
                newMap.statusListener = cacheStatusListener;
                // The active map is passed to the loaded map's mergeFrom, and the loaded map then
                // replaces it as the cache.
                if (newMap != cache && cache != null)
                  newMap.mergeFrom(cache);
                cache = newMap;
                // register the merged map under the current file
                AudioCacheService.registerMap(currentFile, cache);
                // getFileStreamPath resolves the name inside the app's private files directory.
                final File oldFile = getFileStreamPath(fileName);
                final String path = oldFile.getAbsolutePath();
                if (oldFile.exists()) {
                  // the result of deleting the merged file is ignored
                  new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                    @Override
                    public void onResult(boolean success) {
                    }
                  }).execute(path);
                }
                // Records the merged file as gone and drops its registry entry, so the old name no
                // longer maps to the active cache.
                markNotFound(AudioCacheService.this, fileName);
                if (registry != null)
                  registry.remove(fileName);

                // Stamped as a change so the next saveCurrent writes the merged result.
                lastChangeTime = System.currentTimeMillis();
                broadcastLoaded(fileName); // <- tell listeners of completion
              }
            }
          } else if (fileName.equals(currentFile)) { // <- standard load
            openCache(fileName, true);
            if (fileName.equals(queuedFile))
              queuedFile = "";
            lastChangeTime = System.currentTimeMillis();
            broadcastLoaded(fileName);
            loadingFile = "";
          }
        }
      } else if ("com.BrinoRel.Nigeria.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        if (fileName != null && fileName.equals(loadingFile)) {
          broadcastCancelled(fileName);
          loadingFile = "";
        }
      } else if ("com.BrinoRel.Nigeria.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        boolean mergeAndDelete =
            intent.getBooleanExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE, false);
        // A missing merge source is recorded as not found and produces no error broadcast.
        if (mergeAndDelete) { // <- remember that the file to merge is gone
          markNotFound(AudioCacheService.this, fileName);
        } else if (fileName != null && fileName.equals(loadingFile)) {
          broadcastError();
          loadingFile = "";
        }
      } else if ("com.BrinoRel.Nigeria.AudioCacheLoader.broadcast.ERROR".equals(action)) {
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        boolean mergeAndDelete =
            intent.getBooleanExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE, false);
        // Errors from merge loads are dropped. Only the load in progress reports an error and
        // frees loadingFile.
        if (!mergeAndDelete && fileName != null && fileName.equals(loadingFile)) {
          broadcastError();
          loadingFile = "";
        }
      }
    }
  }

  /**
   * Handles replies from AudioCacheUpdater for downloads recorded into a cache file other than the
   * active one.
   */
  public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.BrinoRel.Nigeria.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
        String key = intent.getStringExtra(AudioCacheService.EXTRA_KEY);
        if (key != null && key.length() > 0) {
          String path = intent.getStringExtra(AudioCacheService.EXTRA_PATH);
          // The autoplay extras arrive under the same key strings the downloader intent used,
          // because the download extras were copied into the updater intent.
          if (intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false)) {
            PendingIntent autoplayIntent =
                intent.getParcelableExtra(AudioCacheService.EXTRA_AUTOPLAY_INTENT);
            if (autoplayIntent != null) {
              try {
                autoplayIntent.send();
              } catch (PendingIntent.CanceledException cx) {
              }
            }
          }
          if (isPending(key)) {
            if (pending != null) {
              pending.remove(key);
              if (pending.isEmpty())
                pending = null;
            }
            // DOWNLOADED is broadcast whether or not the key was tracked. Only tracked keys lower
            // the count.
            broadcastDownloaded(key, path);
            activeDownloads--;
            if (activeDownloads <= 0) {
              activeDownloads = 0;
              saveCurrent();
              stopForeground(true);
            }
          } else {
            broadcastDownloaded(key, path);
          }
        }
      } else if ("com.BrinoRel.Nigeria.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
        // A cancelled or failed update broadcasts nothing and only releases the pending entry and
        // the count.
        String key = intent.getStringExtra(AudioCacheService.EXTRA_KEY);
        if (key != null && key.length() > 0) {
          if (isPending(key)) {
            if (pending != null) {
              pending.remove(key);
              if (pending.isEmpty())
                pending = null;
            }
            activeDownloads--;
            if (activeDownloads <= 0) {
              activeDownloads = 0;
              saveCurrent();
              stopForeground(true);
            }
          }
        }
      } else if ("com.BrinoRel.Nigeria.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
        String key = intent.getStringExtra(AudioCacheService.EXTRA_KEY);
        if (key != null && key.length() > 0) {
          if (isPending(key)) {
            if (pending != null) {
              pending.remove(key);
              if (pending.isEmpty())
                pending = null;
            }
            activeDownloads--;
            if (activeDownloads <= 0) {
              activeDownloads = 0;
              saveCurrent();
              stopForeground(true);
            }
          }
        }
      }
    }
  }

  /**
   * Attached to the map in onCreate, openCache and merge loads. Every status change marks the
   * cache stale, is broadcast locally, and is then passed to the outside listener if one is set.
   */
  private CacheStatusListener.StatusListener cacheStatusListener =
      new CacheStatusListener.StatusListener() {
        @Override
        public void onStatusChanged(String key, CacheItem.CacheStatus status) {
          lastChangeTime = System.currentTimeMillis();
          broadcastStatusChanged(key, status);
          if (statusListener != null)
            statusListener.onStatusChanged(key, status);
        }
      };

  /**
   * All the broadcast helpers send through LocalBroadcastManager with CATEGORY_DEFAULT, so only
   * receivers in this process see them.
   */
  void broadcastDownloading(String fromUri, String path) {
    Intent intent = new Intent();
    intent.setAction(AudioCacheService.DOWNLOADING);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
    intent.putExtra(AudioCacheService.EXTRA_TO_PATH, path);
    broadcastManager.sendBroadcast(intent);
  }

  void broadcastDownloaded(String fromUri, String toPath) {
    Intent intent = new Intent();
    intent.setAction(AudioCacheService.DOWNLOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
    intent.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastAlreadyCached(String fromUri, String toPath) {
    Intent intent = new Intent();
    intent.setAction(AudioCacheService.ALREADY_IN_CACHE);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
    intent.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
    broadcastManager.sendBroadcast(intent);
  }

  final void broadcastSaved(String fileName) {
    Intent intent = new Intent();
    intent.setAction(AudioCacheService.SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
    broadcastManager.sendBroadcast(intent);
  }

  final void broadcastLoaded(String fileName) {
    Intent intent = new Intent();
    intent.setAction(AudioCacheService.LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
    broadcastManager.sendBroadcast(intent);
  }

  final void broadcastCancelled(String fileName) {
    Intent intent = new Intent();
    intent.setAction(AudioCacheService.CANCELLED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
    broadcastManager.sendBroadcast(intent);
  }

  final void broadcastDeleted(String fromUri, String path) {
    Intent intent = new Intent();
    intent.setAction(AudioCacheService.DELETED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
    intent.putExtra(AudioCacheService.EXTRA_TO_PATH, path);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * The message travels in the FILE extra, not in EXTRA_ERROR_MESSAGE.
   */
  final void broadcastError(String message) {
    Intent intent = new Intent();
    intent.setAction(AudioCacheService.ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.BrinoRel.Nigeria.extra.FILE", message);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Sends an empty FILE extra, so a receiver gets no detail about the failure.
   */
  void broadcastError() {
    Intent intent = new Intent();
    intent.setAction(AudioCacheService.ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.BrinoRel.Nigeria.extra.FILE", "");
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Carries the URI in FILE and the readable text in EXTRA_ERROR_MESSAGE.
   */
  final void broadcastErrorFor(String fromUri, String message) {
    Intent intent = new Intent();
    intent.setAction(AudioCacheService.ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, message);
    intent.putExtra("com.BrinoRel.Nigeria.extra.FILE", fromUri);
    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastStatusChanged(String fromUri, CacheItem.CacheStatus status) {
    Intent intent = new Intent();
    intent.setAction(AudioCacheService.STATUS_CHANGE);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Sent as the enum's name, so a receiver can rebuild it with CacheStatus.valueOf.
    intent.putExtra(AudioCacheService.EXTRA_STATUS, status.name());
    intent.putExtra("com.BrinoRel.Nigeria.extra.FILE", fromUri);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Reports deletions that start inside the map the same way delete() reports its own.
   */
  private AudioCacheMap.DeleteListener mapDeleteListener =
      new AudioCacheMap.DeleteListener() {
        @Override
        public void onDelete(String fromUri, String path, boolean success) {
          if (success)
            broadcastDeleted(fromUri, path);
          else
            broadcastErrorFor(
                fromUri, getString(R.string.unable_to_delete_file, path));
        }
      };

  /**
   * Stores a flag in the private "AudioCacheService" preferences. For example, the name
   * "old.cache" sets "notfound_old.cache" to true. apply() writes in the background without
   * waiting.
   */
  private static void markNotFound(Context context, String fileName) {
    if (fileName != null && fileName.length() > 0) {
      SharedPreferences sharedPrefs =
          context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
      if (sharedPrefs != null) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (editor != null) {
          editor.putBoolean("notfound_" + fileName, true);
          editor.apply();
        }
      }
    }
  }

  static int getDefaultCacheSize() {
    return 1024;
  } // <- capacity given to each new AudioCacheMap

  /**
   * onStartCommand acts on SAVE_CACHE, LOAD_CACHE, DOWNLOAD and DELETE. START and SET_ITEM are
   * accepted but do nothing.
   */
  public static final String ACTION_START = "com.BrinoRel.Nigeria.AudioCache.action.START";
  public static final String ACTION_SAVE_CACHE =
      "com.BrinoRel.Nigeria.AudioCache.action.SAVE_CACHE";
  public static final String ACTION_LOAD_CACHE =
      "com.BrinoRel.Nigeria.AudioCache.action.LOAD_CACHE";
  public static final String ACTION_SET_ITEM = "com.BrinoRel.Nigeria.AudioCache.action.SET_ITEM";
  public static final String ACTION_DOWNLOAD = "com.BrinoRel.Nigeria.AudioCache.action.DOWNLOAD";
  public static final String ACTION_DELETE = "com.BrinoRel.Nigeria.AudioCache.action.DELETE";
  /**
   * Actions this service broadcasts locally to its listeners.
   */
  public static final String DOWNLOADING = "com.BrinoRel.Nigeria.AudioCache.broadcast.DOWNLOADING";
  public static final String DOWNLOADED = "com.BrinoRel.Nigeria.AudioCache.broadcast.DOWNLOADED";
  public static final String ALREADY_IN_CACHE =
      "com.BrinoRel.Nigeria.AudioCache.broadcast.ALREADY_IN_CACHE";
  public static final String LOADED = "com.BrinoRel.Nigeria.AudioCache.broadcast.LOADED";
  public static final String SAVED = "com.BrinoRel.Nigeria.AudioCache.broadcast.SAVED";
  public static final String CANCELLED = "com.BrinoRel.Nigeria.AudioCache.broadcast.CANCELLED";
  public static final String DELETED = "com.BrinoRel.Nigeria.AudioCache.broadcast.DELETED";
  public static final String STATUS_CHANGE =
      "com.BrinoRel.Nigeria.AudioCache.broadcast.STATUS_CHANGE";
  public static final String ERROR = "com.BrinoRel.Nigeria.AudioCache.broadcast.ERROR";
  public static final String EXTRA_ONLY_IF_CHANGED =
      "com.BrinoRel.Nigeria.extra.ONLY_IF_CHANGED";
  public static final String EXTRA_OVERWRITE = "com.BrinoRel.Nigeria.extra.OVERWRITE";
  /**
   * FROM_URI and TO_PATH hold the same strings used as literals in the downloader intents, so one
   * key reads both the downloader's extras and this service's extras.
   */
  public static final String EXTRA_FROM_URI = "com.BrinoRel.Nigeria.extra.FROM_URI";
  public static final String EXTRA_FILENAME = "com.BrinoRel.Nigeria.extra.FILENAME";
  public static final String EXTRA_KEY = "com.BrinoRel.Nigeria.extra.KEY";
  public static final String EXTRA_PATH = "com.BrinoRel.Nigeria.extra.PATH";
  public static final String EXTRA_TO_PATH = "com.BrinoRel.Nigeria.extra.TO_PATH";
  /**
   * Private, but equal to the literal autoplay keys put on the downloader intent, which is how
   * AudioCacheUpdaterReceiver reads the copied values.
   */
  private static final String EXTRA_AUTOPLAY = "com.BrinoRel.Nigeria.extra.AUTOPLAY";
  public static final String EXTRA_STATUS = "com.BrinoRel.Nigeria.extra.STATUS";
  public static final String EXTRA_ERROR_MESSAGE =
      "com.BrinoRel.Nigeria.extra.ERROR_MESSAGE";
  private static final String EXTRA_AUTOPLAY_INTENT =
      "com.BrinoRel.Nigeria.extra.AUTOPLAY_INTENT";
  /**
   * Set by the loader on its broadcasts to mark a load whose file should be merged into the
   * current cache and then deleted.
   */
  public static final String EXTRA_MERGE_AND_DELETE =
      "com.BrinoRel.Nigeria.extra.MERGE_AND_DELETE";
  public static final String EXTRA_TIMESTAMP =
      "com.BrinoRel.Nigeria.extra.TIMESTAMP";
}
