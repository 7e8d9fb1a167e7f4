/*
 * Wraps the push token as the only field of the request body.
 */
package com.melvinia.beacon.internal.core.model;

/** Request body that registers the device's push token. */
public class BeaconPushToken {
  public String token;

  public BeaconPushToken(String token) {
    this.token = token;
  }
}
