/*
 * A search result that Moshi fills from JSON and Android writes to and rebuilds from a Parcel.
 */
package com.melvinia.beacon.internal.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One search result (JSON); Parcelable so the results list survives in the saved instance state.
 */
public class BeaconArticleSearch implements Parcelable {
  public String id = "";
  public String name = "";
  public String preview = "";
  public String url = "";

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // createFromParcel must read in this same order, since a Parcel holds the values by position
    // only.
    parcel.writeString(id);
    parcel.writeString(name);
    parcel.writeString(preview);
    parcel.writeString(url);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<BeaconArticleSearch> CREATOR = new Creator<BeaconArticleSearch>() {
    @Override
    public BeaconArticleSearch createFromParcel(Parcel parcel) {
      BeaconArticleSearch article = new BeaconArticleSearch();
      // A null written to the parcel reads back as null, so these fields can be null despite their
      // defaults.
      article.id = parcel.readString();
      article.name = parcel.readString();
      article.preview = parcel.readString();
      article.url = parcel.readString();
      return article;
    }

    @Override
    public BeaconArticleSearch[] newArray(int size) {
      // The array factory that the Parcelable contract requires.
      return new BeaconArticleSearch[size];
    }
  };
}
