/*
 * One page of a conversation's threads. items and paging start non-null, as an empty list and a
 * new BeaconPaging.
 */
package com.melvinia.beacon.internal.model;

import com.melvinia.beacon.internal.core.model.BeaconPaging;

import java.util.Collections;
import java.util.List;

public class BeaconConversationThreadsApi {
  public List<BeaconConversationThread> items = Collections.emptyList();
  public BeaconPaging paging = new BeaconPaging();
}
