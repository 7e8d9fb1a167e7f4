/*
 * Gives public access to article data by passing each call straight to the CoreApiClient it was
 * built with: suggestions, text search and lookup by ID.
 */
package com.melvinia.beacon;

import com.melvinia.beacon.internal.core.api.CoreApiClient;
import com.melvinia.beacon.internal.core.model.BeaconArticle;
import com.melvinia.beacon.internal.core.model.BeaconArticleSearch;
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion;

import java.util.List;

public class BeaconRepository {
  private final CoreApiClient coreApiClient;

  /**
   * The constructor is package-private; Beacon.getRepositoryInstance creates the instance.
   */
  BeaconRepository( CoreApiClient coreApiClient)  {
    this.coreApiClient = coreApiClient;
  }

   /**
    * Errors from the client are passed on unchanged.
    */
   public List<BeaconArticleSuggestion> getSuggestions() throws Throwable {
    return this.coreApiClient.getSuggestions();
  }

   public List<BeaconArticleSearch> searchArticles( String query) throws Throwable {
    return this.coreApiClient.searchArticles(query);
  }

   public BeaconArticle getArticleById( String articleId) throws Throwable {
    return this.coreApiClient.getArticleById(articleId);
  }


}
