/*
 * One page of conversations. ConversationStore reads items and paging.hasMore from it, and both
 * start non-null.
 */
package com.melvinia.beacon.internal.model;

import com.melvinia.beacon.internal.core.model.BeaconPaging;

import java.util.Collections;
import java.util.List;

public class BeaconConversationsApi {
  public List<BeaconConversationPreview> items = Collections.emptyList();
  public BeaconPaging paging = new BeaconPaging();
}
