/*
 * Reports whether any non-loopback network interface is up. It checks interface state only, not
 * reachability, and an enumeration failure counts as offline.
 */
package com.BrinoRel.Nigeria;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class NetworkCheck {
  private NetworkCheck() {
  }

  /* true when a network interface other than loopback is up */
  public static boolean isOnline() {
    try {
      for (NetworkInterface networkInterface :
          Collections.list(NetworkInterface.getNetworkInterfaces())) {
        if (networkInterface.isUp() && !networkInterface.isLoopback())
          return true;
      }
    } catch (SocketException e) {
    }
    return false;
  }
}
