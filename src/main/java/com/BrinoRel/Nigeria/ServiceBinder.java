/*
 * Generic Binder that gives a bound client the service instance it was built with, for direct
 * calls.
 */
package com.BrinoRel.Nigeria;

import android.os.Binder;

/**
 * Binder handed to clients of a local service, so they can call the service directly.
 */
public class ServiceBinder<T> extends Binder {
  private final T service;

  public ServiceBinder(T service) {
    this.service = service;
  }

  public T getService() {
    return service;
  }
}
