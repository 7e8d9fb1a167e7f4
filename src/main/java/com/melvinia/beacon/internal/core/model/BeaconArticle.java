/*
 * Every field of the article and its related entries starts empty, so keys absent from the JSON
 * leave empty values. getLinkedArticleIds turns the related list into a lookup for links.
 */
package com.melvinia.beacon.internal.core.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A docs article (JSON from the docs API); text is its HTML body.
 */
public class BeaconArticle {
  public String id = "";
  public String name = "";
  public String text = "";
  public String url = "";
  public List<RelatedArticle> related = Collections.emptyList();

  /** The related articles' ids by their url, so a tapped link in the body opens the article. */
  public Map<String, String> getLinkedArticleIds() {
    // Builds a new map on each call; if two related articles share a url, the later one's id wins.
    Map<String, String> links = new HashMap<>();
    for (RelatedArticle article : related) {
      links.put(article.url, article.id);
    }
    return links;
  }

  public static class RelatedArticle {
    public String id = "";
    public String name = "";
    public String url = "";
  }
}
