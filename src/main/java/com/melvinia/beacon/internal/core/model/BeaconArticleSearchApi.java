/*
 * One page of search results, with the paging that tells whether another page follows.
 */
package com.melvinia.beacon.internal.core.model;

import java.util.Collections;
import java.util.List;

public class BeaconArticleSearchApi {
  public List<BeaconArticleSearch> items = Collections.emptyList();
  public BeaconPaging paging = new BeaconPaging();
}
