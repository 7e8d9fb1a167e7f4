/*
 * Two forms of a host suggestion, an article id or a title with a url. Holders of a
 * SuggestedArticle tell them apart with instanceof, since the base declares no methods.
 */
package com.melvinia.beacon.model;

/**
 * A suggestion the host puts in place of the beacon's own: an article by id, or a link.
 */
public abstract class SuggestedArticle {

  public static final class SuggestedArticleWithId extends SuggestedArticle {
    public final String id;

    public SuggestedArticleWithId(String id) {
      this.id = id;
    }
  }

  public static final class SuggestedArticleWithUrl extends SuggestedArticle {
    public final String title;
    public final String url;

    public SuggestedArticleWithUrl(String title, String url) {
      this.title = title;
      this.url = url;
    }
  }

  /** The flat JSON shape both forms are stored in. */
  public static final class SuggestedArticleJson {
    /**
     * Holds the fields of both forms together in one flat class.
     */
    public final String id;
    public final String title;
    public final String url;

    public SuggestedArticleJson(String id, String title, String url) {
      this.id = id;
      this.title = title;
      this.url = url;
    }
  }
}
