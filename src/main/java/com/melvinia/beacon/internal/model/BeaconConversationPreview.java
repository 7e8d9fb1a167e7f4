/*
 * The data for one row of the conversations list.
 */
package com.melvinia.beacon.internal.model;

import com.squareup.moshi.Json;

import java.util.Collections;
import java.util.List;

/**
 * One conversation in the conversations list (JSON).
 */
public class BeaconConversationPreview {
  public String id = "";
  public String subject;
  public int threadCount;
  /**
   * Unlike BeaconConversation's firstThread, both previews have no default and may stay null.
   */
  public BeaconThreadPreview firstThread;
  public BeaconThreadPreview lastThread;
  /**
   * Maps the JSON key participants onto the agents field.
   */
  @Json(name = "participants")
  public List<BeaconConversationParticipant> agents = Collections.emptyList();
}
