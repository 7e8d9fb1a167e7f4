/*
 * Holds one beacon's configuration behind getters only. Its fields change only through JSON
 * reading or in the copy that withOverrides builds. isValid tells a real config from the empty
 * default.
 */
package com.melvinia.beacon.internal.core.model;

import com.melvinia.beacon.model.BeaconConfigOverrides;

import java.util.Collections;
import java.util.Map;

/**
 * A beacon's configuration, as the config endpoint sends it and the datastore keeps it (JSON).
 */
public class BeaconConfig {
  private String id = "";
  private String name = "";
  private Display display = new Display();
  private boolean docsEnabled;
  private boolean messagingEnabled;
  private Messaging messaging = new Messaging();
  /**
   * Empty and immutable until JSON supplies labels.
   */
  private Map<String, String> labels = Collections.emptyMap();

  /** A config without an id is the placeholder that stands for "no config fetched yet". */
  public boolean isValid() {
    return id != null && !id.isEmpty();
  }

  /**
   * Returns a copy in which each override set to false turns its feature off; an override left
   * null (or true) keeps what the beacon itself enables.
   */
  public BeaconConfig withOverrides(BeaconConfigOverrides overrides) {
    BeaconConfig config = new BeaconConfig();
    config.id = id;
    config.name = name;
    // display and labels are the same objects as in this config, not copies.
    config.display = display;
    config.labels = labels;
    // Example: docs on with an override of false gives false, and docs off with an override of
    // true stays false.
    config.docsEnabled = docsEnabled && !Boolean.FALSE.equals(overrides.getDocsEnabled());
    config.messagingEnabled = messagingEnabled && !Boolean.FALSE.equals(overrides.getMessagingEnabled());
    // A fresh Messaging object lets chatEnabled differ from the source, though the contactForm
    // inside it is still shared.
    config.messaging = new Messaging();
    config.messaging.expectedResponseTime = messaging.expectedResponseTime;
    config.messaging.authType = messaging.authType;
    config.messaging.contactForm = messaging.contactForm;
    config.messaging.chatEnabled = messaging.chatEnabled && !Boolean.FALSE.equals(overrides.getChatEnabled());
    return config;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public Display getDisplay() {
    return display;
  }

  public boolean getDocsEnabled() {
    return docsEnabled;
  }

  public boolean getMessagingEnabled() {
    return messagingEnabled;
  }

  public Messaging getMessaging() {
    return messaging;
  }

  /** Label texts by name, e.g. "searchLabel" and "noResultsLabel". */
  public Map<String, String> getLabels() {
    return labels;
  }

  public static class Messaging {
    public String expectedResponseTime = "";
    public BeaconAuthType authType = BeaconAuthType.basic;
    public boolean chatEnabled;
    public BeaconContactForm contactForm = new BeaconContactForm();
  }
}
