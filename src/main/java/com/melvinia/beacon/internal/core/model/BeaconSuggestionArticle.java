/*
 * Suggestion payload: JSON reading fills it through the no-argument constructor, and the
 * four-argument constructor builds an entry in code.
 */
package com.melvinia.beacon.internal.core.model;

/**
 * A suggested article; its id is what BeaconArticleActivity places in the launch intent. Article
 * entries carry id, name and url, link entries only url and text, so each defaults to "".
 */
public class BeaconSuggestionArticle {
  public String id = "";
  public String name = "";
  public String url = "";
  public String text = "";

  public BeaconSuggestionArticle() {
  }

  public BeaconSuggestionArticle(String id, String name, String url, String text) {
    this.id = id;
    this.name = name;
    this.url = url;
    this.text = text;
  }
}
