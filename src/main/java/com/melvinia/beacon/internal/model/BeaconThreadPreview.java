/*
 * preview and createdAt default to empty; createdBy has no default and may stay null.
 */
package com.melvinia.beacon.internal.model;

/** A conversation's first or last thread as the lists show it; createdAt is ISO 8601. */
public class BeaconThreadPreview {
  public String preview = "";
  public String createdAt = "";
  public BeaconThreadCreator createdBy;
}
