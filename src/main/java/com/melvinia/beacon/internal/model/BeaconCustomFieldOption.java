/*
 * A choice's numeric id and its label, with the label empty by default.
 */
package com.melvinia.beacon.internal.model;

/** One choice of a dropdown field (JSON). */
public class BeaconCustomFieldOption {
  public int id;
  public String label = "";
}
