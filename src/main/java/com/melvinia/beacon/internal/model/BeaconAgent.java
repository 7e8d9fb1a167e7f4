/*
 * id has no default and may stay null, while name and initials default to empty strings.
 */
package com.melvinia.beacon.internal.model;

/**
 * A support agent (JSON); image is null when the agent has no picture.
 */
public class BeaconAgent {
  public String id;
  public String name = "";
  public String initials = "";
  public String image;
}
