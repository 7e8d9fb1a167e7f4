/*
 * Holds the process-wide Beacon SDK state in static members: a BeaconDatastore, and a
 * BeaconRepository that is built on first use. Almost every public method goes through
 * datastore(), so init or Builder.build with a context must run first. Those methods check their
 * input and then read or write the datastore for the beacon ID, login, push token, user
 * attributes, forms and feature overrides. Builder collects the beacon ID, the log flag and a
 * context; build sets up the datastore if needed and then runs the constructor, which stores the
 * ID and flag.
 */
package com.melvinia.beacon;

import android.content.Context;

import com.melvinia.beacon.internal.core.api.BeaconApiService;
import com.melvinia.beacon.internal.core.api.BeaconOkHttpClientBuilder;
import com.melvinia.beacon.internal.core.api.CoreApiClient;
import com.melvinia.beacon.internal.core.api.DeviceIdInterceptor;
import com.melvinia.beacon.internal.core.model.BeaconAuthType;
import com.melvinia.beacon.model.BeaconConfigOverrides;
import com.melvinia.beacon.model.PreFilledForm;
import com.melvinia.beacon.model.SuggestedArticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Beacon {
  public static final int ARTICLE_SUGGESTION_LIMIT = 5;
  private static Beacon instance;
  private static BeaconRepository repository;
  private static BeaconDatastore dataStore;
  private Beacon(Builder builder) {
     // An empty ID, which is the Builder default when withBeaconId is never called, is rejected
     // before anything is written to the datastore.
     if (builder.beaconId.isEmpty()) {
      throw new SDKInitException("A Beacon ID is required to initialize the library");
    } else {
      // This throws SDKInitException if no datastore exists yet, for example when build ran
      // without a context and init was never called.
      datastore().setBeaconId(builder.beaconId);
      datastore().setLogsEnabled(builder.logsEnabled);
    }
  }

  public static BeaconDatastore datastore() {
    if (dataStore == null) {
      throw new SDKInitException("Beacon not initialized. If you have disabled auto initialization via manifest meta data, ensure Beacon is manually init using Beacon.Builder().withContext(context)");
    } else {
      return dataStore;
    }
  }

  public static String beaconId() {
    if (!isEnabled()) {
        throw new SDKInitException("Beacon Id must be set");
    } else {
        return datastore().getBeaconId();
    }
  }

  /**
   * The SDK counts as enabled once a non-empty beacon ID is stored; this call still throws if the
   * datastore is missing.
   */
  public static boolean isEnabled() {
    String beaconId = datastore().getBeaconId();
    return !beaconId.isEmpty();
  }

  public static String email() {
    if (datastore().getEmail().isEmpty()) {
      throw new SDKInitException("user Id (email) must be set, call Beacon.login()");
    } else {
        return datastore().getEmail();
    }
  }

  public static String signature() {
    return datastore().getSignature();
  }

  public static BeaconAuthType authType() {
    return datastore().getAuthType();
  }


  /**
   * Every accessor in this class reads the datastore set here.
   */
  protected static void init(BeaconDatastore datastore) {
    dataStore = datastore;
  }

  public static void login(String email)  {
    login(email, "");
  }


  public static void login( String email, String signature)  {
    if (!isEnabled()) {
      throw new SDKInitException("Beacon must be initialised, use Beacon.Builder()");
    } else if (email == null || email.isEmpty()) {
      throw new SDKInitException("Login called with null or empty email. Call logout instead!");
    } else {
      // A null signature is stored as empty, the same value the one-argument login passes.
      if (signature == null) {
        signature = "";
      }

      datastore().login(email, signature);
    }
  }

  public static void logout() {
      datastore().logout();
  }

  public static void clear() {
      datastore().clear();
    }

  public static void setFirebaseCloudMessagingToken( String token)  {
    if (token == null || token.isEmpty()) {
      throw new SDKInitException("Firebase Token can't be null or empty");
    } else {
      // If the token is unchanged, nothing is written; a new token is stored and marked as not yet
      // registered.
      if (!token.equals(datastore().getPushToken())) {
        datastore().setPushTokenRegistered(false);
        datastore().setPushToken(token);
      }

    }
  }

  public static boolean addAttributeWithKey( String key, String value)  {

    // The returned map is changed in place and then written back, so the stored copy only changes
    // through setUserAttributes.
    Map<String, String> attributes = datastore().getUserAttributes();
    boolean added;
    // at most 30 user attributes are stored
    if (attributes.size() < 30) {
      attributes.put(key, value);
      datastore().setUserAttributes(attributes);
      added = true;
    } else {
      added = false;
    }

    return added;
  }

  public static boolean removeAttribute( String key)  {
    Map<String, String> attributes = datastore().getUserAttributes();
    boolean removed;
    if (attributes.containsKey(key)) {
        attributes.remove(key);
        datastore().setUserAttributes(attributes);
      removed = true;
    } else {
      removed = false;
    }
    return removed;
  }

  public static void clearAttributes() {
    // Clearing works by replacing the stored map with a new empty one.
    Map<String, String> attributes = new HashMap<>();
      datastore().setUserAttributes(attributes);
  }

  public static void addPreFilledForm( PreFilledForm preFilledForm)  {
      datastore().setPreFilledForm(preFilledForm);
  }


  public static Boolean docsEnabled() {
    return datastore().getDocsEnabled();
  }


  public static Boolean chatEnabled() {
    return datastore().getChatEnabled();
  }


  public static Boolean messagingEnabled() {
    return datastore().getMessagingEnabled();
  }

  public static void setConfigOverrides( BeaconConfigOverrides overrides) {
    datastore().setBeaconConfigOverrides(overrides);
  }


  public static void setOverrideDocsEnabled(boolean enabled) {
    datastore().setOverrideDocsEnabled(enabled);
  }

  public static void setOverrideChatEnabled(boolean enabled)  {
    datastore().setOverrideChatEnabled(enabled);
  }

  public static void setOverrideMessagingEnabled( boolean enabled)  {
    datastore().setOverrideMessagingEnabled(enabled);
  }


  public static void setOverrideSuggestedArticlesOrLinks( List<SuggestedArticle> suggestions){
    datastore().setSuggestionArticles(suggestions);
  }


  public static void setOverrideSuggestedArticles( List<String> articles) {
    List<SuggestedArticle> suggestions = new ArrayList<>(articles.size());

    for (String articleId : articles) {
      // Each plain article ID becomes a SuggestedArticleWithId, which gives the same list type as
      // setOverrideSuggestedArticlesOrLinks.
      suggestions.add( new SuggestedArticle.SuggestedArticleWithId( articleId));
    }

      datastore().setSuggestionArticles(suggestions);
  }

  public static void resetSuggestedArticlesOverrides() {
      // Storing an empty list removes any suggestion override.
      datastore().setSuggestionArticles(Collections.EMPTY_LIST);
  }

  public static Boolean logsEnabled() {
    return datastore().getLogsEnabled();
  }

  public static boolean isLoggedIn() {
    String email = datastore().getEmail();
    return !email.isEmpty();
  }

  public static BeaconRepository getRepositoryInstance()  {
    if (!isEnabled()) {
      throw new SDKInitException("beacon Id must be set");
    } else {
        // The repository is created once and cached, so log settings that change after the first
        // call do not affect its HTTP client.
        if (repository == null) {
        CoreApiClient coreApiClient = new CoreApiClient(datastore(), BeaconApiService.Factory.create(new BeaconOkHttpClientBuilder().withDebugTimeouts(logsEnabled()).withLogsEnabled(logsEnabled()).withDeviceIdInterceptor(new DeviceIdInterceptor(datastore())).build()));
        repository = new BeaconRepository(coreApiClient);
      }

      return repository;
    }
  }


  public static void contactFormReset() {
      datastore().clearContactFormDraft();
  }


  public static void prefilledFormReset() {
      datastore().clearPrefilledForm();
    }


  public static String version() {
    return "1.0.3";
  }


  public static final class Builder {
     private String beaconId = "";
     private boolean logsEnabled = false;
     private Context context;

     public final Builder withBeaconId( String beaconId) {
        this.beaconId = beaconId;
        return this;
    }

     public final Builder withLogsEnabled(boolean logsEnabled) {
        this.logsEnabled = logsEnabled;
      return this;
    }

     public final Builder withContext( Context context) {
        // Only the application context is kept, not the one passed in.
        this.context = context.getApplicationContext();
      return this;
    }


     public final Beacon build() {
      // The datastore is created only when a context was given and none exists yet, so an existing
      // datastore is reused.
      if (this.context != null && Beacon.dataStore == null) {
          BeaconInitProvider.Companion.initDataStore(this.context);
      }

      // Each build replaces the stored instance.
      Beacon.instance = new Beacon(this);
      return Beacon.instance;
    }

  }
}
