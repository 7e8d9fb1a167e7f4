/*
 * Pairs a field id with a value and compares by both, so instances work as map keys and set
 * members.
 */
package com.melvinia.beacon.internal.core.model;

/**
 * A custom field's value, sent with a new conversation; equal when field id and value are.
 */
public class BeaconCustomFieldValue {
  public int id;
  public String value = "";

  public BeaconCustomFieldValue(int id, String value) {
    this.id = id;
    this.value = value;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof BeaconCustomFieldValue
        && ((BeaconCustomFieldValue) other).id == id
        && value.equals(((BeaconCustomFieldValue) other).value);
  }

  @Override
  public int hashCode() {
    // value must not be null for equals or hashCode. Example: id 2 and value "x" give 31*2 + 120 =
    // 182.
    return 31 * id + value.hashCode();
  }
}
