package com.melvinia.beacon.internal.model;

import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue;

import java.util.List;
import java.util.Map;

/** Request body that creates a conversation. */
public class BeaconConversationBody {
  public String email;
  public String message;
  public String name;
  public List<BeaconCustomFieldValue> customFields;
  public String customerId;
  public List<Map<String, String>> timelineEvents;

  public BeaconConversationBody(String email, String message, String name, List<BeaconCustomFieldValue> customFields, String customerId, List<Map<String, String>> timelineEvents) {
    this.email = email;
    this.message = message;
    this.name = name;
    this.customFields = customFields;
    this.customerId = customerId;
    this.timelineEvents = timelineEvents;
  }
}
