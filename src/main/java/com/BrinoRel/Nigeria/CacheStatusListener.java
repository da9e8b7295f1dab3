/*
 * Contract for objects that pass one cache's status changes on to a single registered listener.
 */
package com.BrinoRel.Nigeria;

/**
 * Implemented by holders of a cache that pass its status changes on to one listener.
 */
public interface CacheStatusListener {
  interface StatusListener {
    void onStatusChanged(String key, CacheItem.CacheStatus status);
  }

  void setStatusListener(StatusListener listener);
}
