/*
 * A customer request with a name and an attribute map; the constructor keeps both as passed,
 * without copying.
 */
package com.melvinia.beacon.internal.model;

import java.util.Map;

/** Request body that identifies the customer. */
public class BeaconCustomerBody {
  public String name;
  public Map<String, String> attributes;

  public BeaconCustomerBody(String name, Map<String, String> attributes) {
    this.name = name;
    this.attributes = attributes;
  }
}
