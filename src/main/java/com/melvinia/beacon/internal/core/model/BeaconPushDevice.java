/*
 * Wraps the device id as the only field of the request body.
 */
package com.melvinia.beacon.internal.core.model;

/** Request body that subscribes this device to a conversation's pushes. */
public class BeaconPushDevice {
  public String deviceId;

  public BeaconPushDevice(String deviceId) {
    this.deviceId = deviceId;
  }
}
