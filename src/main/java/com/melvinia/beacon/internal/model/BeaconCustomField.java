/*
 * A contact form field; its type defaults to singleline.
 */
package com.melvinia.beacon.internal.model;

import java.util.List;

/**
 * A custom field of the contact form (JSON); fields are equal when their ids are, so a field is
 * found again as a map key after the list is reloaded.
 */
public class BeaconCustomField {
  public int id;
  public boolean required;
  public BeaconCustomFieldType type = BeaconCustomFieldType.singleline;
  public String name = "";
  /**
   * No default, so options may stay null.
   */
  public List<BeaconCustomFieldOption> options;

  @Override
  public boolean equals(Object other) {
    // Only the id counts: two fields with the same id but different names or options are equal.
    // hashCode returns the id to match.
    return other instanceof BeaconCustomField && ((BeaconCustomField) other).id == id;
  }

  @Override
  public int hashCode() {
    return id;
  }
}
