/*
 * name and initials default to empty strings; image has no default and may stay null.
 */
package com.melvinia.beacon.internal.model;

/** An agent taking part in a conversation (JSON "participants"). */
public class BeaconConversationParticipant {
  public String name = "";
  public String initials = "";
  public String image;
}
