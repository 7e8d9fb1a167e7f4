/*
 * author starts as an empty BeaconThreadCreator, so isSelf can be called without a null check.
 * attachments starts as an empty list.
 */
package com.melvinia.beacon.internal.model;

import java.util.Collections;
import java.util.List;

/** One message of a chat transcript (JSON). */
public class BeaconTranscriptEvent {
  public BeaconThreadCreator author = new BeaconThreadCreator();
  public String body = "";
  public String createdAt = "";
  public List<BeaconAttachment> attachments = Collections.emptyList();
}
