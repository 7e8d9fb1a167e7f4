/*
 * The suggestions response: its items list, empty when the key is absent.
 */
package com.melvinia.beacon.internal.core.model;

import java.util.Collections;
import java.util.List;

public class BeaconArticlesSuggestionsApi {
  public List<BeaconArticleSuggestion> items = Collections.emptyList();
}
