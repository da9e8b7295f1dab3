/*
 * Keeps download records keyed by source URI in an access-ordered LinkedHashMap. Each get or put
 * marks an entry as most recently used, and inserting past capacity evicts the eldest entry and
 * deletes its file. Item state is read and changed under this object's lock, while status changes
 * reach statusListener outside that lock. writeTo and readFrom define the stream layout that the
 * loader, saver and updater share.
 */
package com.BrinoRel.Nigeria;

import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache entries by URI, kept in least recently used order. Past its capacity the least recently
 * used entry is dropped and its file deleted. Safe to use from several threads.
 */
public class AudioCacheMap {
  public interface DeleteListener {
    void onDelete(String fromUri, String path, boolean success);
  }

  /* placeholder for "no cache"; it holds no entry */
  public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

  /**
   * reportStatus reads this field once into a local, so another thread setting it to null between
   * the check and the call has no effect.
   */
  CacheStatusListener.StatusListener statusListener;
  DeleteListener deleteListener;
  /**
   * items.get and items.put move an entry to the tail, while containsKey and iteration leave the
   * order as it is.
   */
  private final LinkedHashMap<String, CacheItem> items;

  public AudioCacheMap(final int capacity, DeleteListener deleteListener) {
    this.deleteListener = deleteListener;
    items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
      @Override
      protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
        // LinkedHashMap calls this after inserting a new key, always under this map's lock.
        // Example with capacity 2 holding A then B: a get of A makes B eldest, so putting C brings
        // the size to 3 and evicts B. With capacity 0, as in EMPTY, every new entry is evicted
        // right after it is added.
        if (size() <= capacity)
          return false;
        File file = new File(eldest.getValue().filePath);
        DeleteListener listener = AudioCacheMap.this.deleteListener;
        // The listener hears only about files that existed; an entry whose file is absent is
        // dropped without a call.
        if (file.exists()) {
          boolean success = file.delete();
          if (listener != null)
            listener.onDelete(eldest.getKey(), file.getPath(), success);
        }
        // The entry is removed even when its file could not be deleted.
        return true;
      }
    };
  }

  /* the folder of the downloaded audio */
  public String getPath() {
    return new File(Environment.getExternalStorageDirectory(), "AudioCache").getPath();
  }

  /* the folder plus the last segment of the URI's path */
  private String pathFor(String fromUri) {
    return new File(getPath(), Uri.parse(fromUri).getLastPathSegment()).getPath();
  }

  /**
   * Callers must already hold the lock. A new entry takes its path from pathFor and may push out
   * the eldest one.
   */
  private CacheItem entry(String fromUri) {
    CacheItem item = items.get(fromUri);
    if (item == null) {
      item = new CacheItem();
      item.filePath = pathFor(fromUri);
      items.put(fromUri, item);
    }
    return item;
  }

  /**
   * containsKey is not a use, so checking presence leaves the eviction order unchanged.
   */
  public synchronized boolean contains(String fromUri) {
    return items.containsKey(fromUri);
  }

  /**
   * Unknown URIs get a fresh empty item, so callers never see null and edits to it never reach the
   * map. A known URI is marked most recently used.
   */
  public synchronized CacheItem getItem(String fromUri) {
    CacheItem item = items.get(fromUri);
    return item != null ? item : CacheItem.empty();
  }

  public synchronized boolean isDownloaded(String fromUri) {
    CacheItem item = items.get(fromUri);
    return item != null && item.flag;
  }

  public synchronized String getFilePath(String fromUri) {
    CacheItem item = items.get(fromUri);
    return item != null ? item.filePath : "";
  }

  public synchronized String getTempPath(String fromUri) {
    CacheItem item = items.get(fromUri);
    return item != null ? item.tempPath : "";
  }

  /**
   * Derived from the URI alone rather than an entry, so it needs no lock and works for URIs not
   * yet held. For .../audio/a.mp3 it gives the cache folder plus a.mp3.tmp.
   */
  public String createTempPath(String fromUri) {
    return pathFor(fromUri) + ".tmp";
  }

  /**
   * Like setFlag and setProgress, this only updates an existing entry and does nothing for an
   * unknown URI. Only setStatus and setProgressAndStatus create entries.
   */
  public synchronized void setTempPath(String fromUri, String tempPath) {
    CacheItem item = items.get(fromUri);
    if (item != null)
      item.tempPath = tempPath;
  }

  public synchronized void setFlag(String fromUri, boolean flag) {
    CacheItem item = items.get(fromUri);
    if (item != null)
      item.flag = flag;
  }

  public synchronized void setProgress(String fromUri, int progress) {
    CacheItem item = items.get(fromUri);
    if (item != null)
      item.progress = progress;
  }

  /**
   * Creates the entry if needed; the listener then runs without this map's lock held.
   */
  public void setStatus(String fromUri, CacheItem.CacheStatus status) {
    synchronized (this) {
      entry(fromUri).status = status;
    }
    reportStatus(fromUri, status);
  }

  public void setProgressAndStatus(String fromUri, int progress, CacheItem.CacheStatus status) {
    synchronized (this) {
      CacheItem item = entry(fromUri);
      item.progress = progress;
      item.status = status;
    }
    reportStatus(fromUri, status);
  }

  private void reportStatus(String fromUri, CacheItem.CacheStatus status) {
    CacheStatusListener.StatusListener listener = statusListener;
    if (listener != null)
      listener.onStatusChanged(fromUri, status);
  }

  /**
   * Replaces any entry for the URI with a new item, which drops its tempPath and counts as the
   * newest use. Replacing an existing key triggers no eviction.
   */
  private synchronized void put(String fromUri, String filePath, CacheItem.CacheStatus status,
                                int progress, boolean flag) {
    CacheItem item = new CacheItem();
    item.filePath = filePath;
    item.status = status;
    item.progress = progress;
    item.flag = flag;
    items.put(fromUri, item);
  }

  /* copies the other map's entries into this one, replacing those with the same URI */
  public void mergeFrom(AudioCacheMap other) {
    // Copies under other's lock and then puts under this one, so the two maps' locks are never
    // held together.
    Map<String, CacheItem> copy;
    synchronized (other) {
      copy = new LinkedHashMap<String, CacheItem>(other.items);
    }
    // Entries arrive in other's eldest-first order and become the newest here, so enough of them
    // can evict this map's older entries and delete their files.
    for (Map.Entry<String, CacheItem> entry : copy.entrySet()) {
      CacheItem item = entry.getValue();
      put(entry.getKey(), item.filePath, item.status, item.progress, item.flag);
    }
  }

  /**
   * The cache file format, shared by the saver, the loader and the updater: the entry count, then
   * for each entry, least recently used first, its URI, file path, status, progress and flag.
   */
  public void writeTo(OutputStream out) throws IOException {
    DataOutputStream data = new DataOutputStream(out);
    synchronized (this) {
      // Iterating entrySet does not reorder an access-ordered map, so entries are written eldest
      // first and readFrom rebuilds the same order.
      data.writeInt(items.size());
      for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
        CacheItem item = entry.getValue();
        data.writeUTF(entry.getKey());
        data.writeUTF(item.filePath);
        // Statuses are stored by name, so a file naming a constant CacheStatus no longer has fails
        // in readFrom with IllegalArgumentException.
        data.writeUTF(item.status.name());
        data.writeInt(item.progress);
        // tempPath is not written, so a reloaded entry has an empty one.
        data.writeBoolean(item.flag);
      }
    }
    // The stream is flushed but not closed; the caller owns it.
    data.flush();
  }

  /* adds the entries of a file written by writeTo, replacing those with the same URI */
  public void readFrom(InputStream in) throws IOException {
    // The buffer may read past the map's data, so the stream is not meant for further reads
    // afterwards.
    DataInputStream data = new DataInputStream(new BufferedInputStream(in));
    // A zero or negative count adds nothing, and a truncated file ends in EOFException after the
    // earlier entries were put. Arguments are evaluated left to right, which matches the written
    // field order. A count above capacity evicts the first entries read and deletes their files.
    for (int count = data.readInt(); count > 0; count--) {
      put(data.readUTF(), data.readUTF(), CacheItem.CacheStatus.valueOf(data.readUTF()),
          data.readInt(), data.readBoolean());
    }
  }
}
