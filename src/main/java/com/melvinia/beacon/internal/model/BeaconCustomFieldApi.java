/*
 * A list of custom fields, starting as an immutable empty list rather than null.
 */
package com.melvinia.beacon.internal.model;

import java.util.Collections;
import java.util.List;

public class BeaconCustomFieldApi {
  public List<BeaconCustomField> items = Collections.emptyList();
}
