/*
 * Switches that decide which parts of the contact form show; each is false when the JSON leaves it
 * out.
 */
package com.melvinia.beacon.internal.core.model;

/**
 * The contact form's options in the beacon config (JSON "messaging.contactForm").
 */
public class BeaconContactForm {
  public boolean showName;
  public boolean showSubject;
  public boolean allowAttachments;
  public boolean customFieldsEnabled;
  public boolean showGetInTouch;
}
