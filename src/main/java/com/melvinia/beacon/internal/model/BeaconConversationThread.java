/*
 * One thread's fields; id, body, createdAt and attachments have empty defaults.
 */
package com.melvinia.beacon.internal.model;

import java.util.Collections;
import java.util.List;

/**
 * One thread of a conversation (JSON). A chat thread carries its transcript instead of a body.
 */
public class BeaconConversationThread {
  public String id = "";
  /**
   * type, createdBy and transcript have no default and may stay null, so readers check them before
   * use.
   */
  public BeaconConversationType type;
  public BeaconThreadCreator createdBy;
  public String body = "";
  public String createdAt = "";
  public List<BeaconAttachment> attachments = Collections.emptyList();
  public Transcript transcript;

  /**
   * Its events and agents default to immutable empty lists.
   */
  public static class Transcript {
    public List<BeaconTranscriptEvent> events = Collections.emptyList();
    public List<BeaconAgent> agents = Collections.emptyList();
  }
}
