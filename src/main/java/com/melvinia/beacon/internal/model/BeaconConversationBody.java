/*
 * The fields of a create-conversation request, all set once through the constructor.
 */
package com.melvinia.beacon.internal.model;

import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue;

import java.util.List;
import java.util.Map;

/** Request body that creates a conversation. */
public class BeaconConversationBody {
  public String email;
  public String message;
  public String name;
  public String subject;
  public List<BeaconCustomFieldValue> customFields;
  public List<String> attachmentIds;
  public String customerId;
  /**
   * Each map is one event, in the form that TimelineEvent.convertTimelineEventListForApi builds.
   */
  public List<Map<String, String>> timelineEvents;

  /**
   * The lists are stored as passed, without copying, so later changes the caller makes to them
   * show in the body. Null arguments stay null.
   */
  public BeaconConversationBody(String email, String message, String name, String subject, List<BeaconCustomFieldValue> customFields, List<String> attachmentIds, String customerId, List<Map<String, String>> timelineEvents) {
    this.email = email;
    this.message = message;
    this.name = name;
    this.subject = subject;
    this.customFields = customFields;
    this.attachmentIds = attachmentIds;
    this.customerId = customerId;
    this.timelineEvents = timelineEvents;
  }
}
