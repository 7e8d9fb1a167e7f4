/*
 * A suggestion from the suggestions response.
 */
package com.melvinia.beacon.internal.core.model;

/**
 * One suggestion (JSON): type "article" or "link", with the article or link in suggestion.
 */
public class BeaconArticleSuggestion {
  public String type = "";
  public BeaconSuggestionArticle suggestion = new BeaconSuggestionArticle();

  public boolean isLink() {
    // Any other type, including a missing one, counts as an article.
    return "link".equals(type);
  }
}
