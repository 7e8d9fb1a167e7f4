/*
 * The status defaults to UPDATED when it was never set.
 */
package com.melvinia.beacon.internal.model;

public class BeaconCustomerStatusApi {
  public BeaconCustomerStatus status = BeaconCustomerStatus.UPDATED;
}
