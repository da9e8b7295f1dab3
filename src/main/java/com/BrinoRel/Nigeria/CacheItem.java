/*
 * Mutable record for one URI in an AudioCacheMap. New items start with empty paths, READY status,
 * zero progress and the flag cleared.
 */
package com.BrinoRel.Nigeria;

/**
 * One URI's entry in an AudioCacheMap. The flag is set once its file has been downloaded.
 */
public class CacheItem {
  public enum CacheStatus { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

  public String filePath = "";
  public String tempPath = "";
  public CacheStatus status = CacheStatus.READY;
  public int progress;
  public boolean flag;

  /* stands for a URI that has no entry */
  public static CacheItem empty() {
    return new CacheItem();
  }
}
