/*
 * Thread attachment fields with empty-string defaults, written to and read from a Parcel field by
 * field.
 */
package com.melvinia.beacon.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file attached to a thread (JSON); Parcelable as part of the saved threads.
 */
public class BeaconAttachment implements Parcelable {
  public String id = "";
  public String filename = "";
  public String mimeType = "";
  public String createdAt = "";

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The write order (id, filename, mimeType, createdAt) must match createFromParcel exactly. A
    // new field has to be added at the same place in both.
    parcel.writeString(id);
    parcel.writeString(filename);
    parcel.writeString(mimeType);
    parcel.writeString(createdAt);
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no flags are set.
    return 0;
  }

  public static final Creator<BeaconAttachment> CREATOR = new Creator<BeaconAttachment>() {
    @Override
    public BeaconAttachment createFromParcel(Parcel parcel) {
      BeaconAttachment attachment = new BeaconAttachment();
      // Reads mirror the write order. A null written for a field comes back as null, replacing the
      // empty default.
      attachment.id = parcel.readString();
      attachment.filename = parcel.readString();
      attachment.mimeType = parcel.readString();
      attachment.createdAt = parcel.readString();
      return attachment;
    }

    @Override
    public BeaconAttachment[] newArray(int size) {
      return new BeaconAttachment[size];
    }
  };
}
