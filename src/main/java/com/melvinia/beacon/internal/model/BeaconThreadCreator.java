/*
 * Author fields; isSelf tests the type string.
 */
package com.melvinia.beacon.internal.model;

/**
 * Who wrote a thread or transcript event (JSON "createdBy" or "author"); type "self" is the
 * customer using this app.
 */
public class BeaconThreadCreator {
  public String id;
  public String type = "";
  public String name;
  public String initials = "";
  public String image;

  public boolean isSelf() {
    // The constant goes first, so a null type returns false instead of throwing.
    return "self".equals(type);
  }
}
