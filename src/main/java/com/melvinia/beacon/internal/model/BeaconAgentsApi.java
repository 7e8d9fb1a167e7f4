/*
 * A list of agents; items starts as an immutable empty list rather than null.
 */
package com.melvinia.beacon.internal.model;

import java.util.Collections;
import java.util.List;

public class BeaconAgentsApi {
  public List<BeaconAgent> items = Collections.emptyList();
}
