/*
 * A reply request that holds the message and the given attachment id list as passed, without
 * copying it.
 */
package com.melvinia.beacon.internal.model;

import java.util.List;

/** Request body of a reply; attachmentIds are the ids the upload returned. */
public class BeaconConversationReplyBody {
  public String message;
  public List<String> attachmentIds;

  public BeaconConversationReplyBody(String message, List<String> attachmentIds) {
    this.message = message;
    this.attachmentIds = attachmentIds;
  }
}
