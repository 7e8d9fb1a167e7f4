/*
 * One conversation; its threads arrive nested with paging, and getThreads exposes only their
 * items.
 */
package com.melvinia.beacon.internal.model;

import java.util.List;

/**
 * A conversation with its first page of threads (JSON "threads": {items, paging}).
 */
public class BeaconConversation {
  public String id = "";
  public String subject;
  public int threadCount;
  public BeaconThreadPreview firstThread = new BeaconThreadPreview();
  /**
   * This field is private, so callers reach only the items. It defaults to an empty threads
   * object, so getThreads gives an empty list when none came.
   */
  private BeaconConversationThreadsApi threads = new BeaconConversationThreadsApi();

  public List<BeaconConversationThread> getThreads() {
    return threads.items;
  }
}
