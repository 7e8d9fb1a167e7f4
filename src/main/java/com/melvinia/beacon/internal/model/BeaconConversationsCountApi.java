/*
 * Holds one count, 0 when it was never set.
 */
package com.melvinia.beacon.internal.model;

public class BeaconConversationsCountApi {
  public int count;
}
