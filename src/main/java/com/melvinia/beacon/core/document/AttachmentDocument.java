/*
 * Builds an immutable value from either a File or a content Uri. For a Uri, it prefers the
 * resolver's display-name and size columns. When the query returns no row, it falls back to the
 * last path segment and a size of 0. The content type comes from the resolver when it has one;
 * otherwise it is guessed from the filename's extension through MimeTypeMap, defaulting to
 * application/octet-stream.
 */
package com.melvinia.beacon.core.document;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Name, content type and size of a file to attach, read from a file or a content uri.
 */
public class AttachmentDocument {
  private final String filename;
  private final String contentType;
  private final long size;

  private AttachmentDocument(String filename, String contentType, long size) {
    this.filename = filename;
    this.contentType = contentType;
    this.size = size;
  }

  public static AttachmentDocument fromFile(File file) {
    // File.length() returns 0 for a file that does not exist, and here the content type is guessed
    // from the name alone.
    return new AttachmentDocument(file.getName(), contentTypeOf(file.getName()), file.length());
  }

  public static AttachmentDocument fromUri(Context context, Uri uri) {
    String filename = uri.getLastPathSegment();
    long size = 0;
    // Try-with-resources closes the cursor even if a column lookup throws. getColumnIndexOrThrow
    // throws when the provider lacks a column.
    try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
      if (cursor != null && cursor.moveToFirst()) {
        filename = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
        size = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
      }
    }
    String contentType = context.getContentResolver().getType(uri);
    return new AttachmentDocument(filename, contentType != null ? contentType : contentTypeOf(filename), size);
  }

  private static String contentTypeOf(String filename) {
    // Example: report.PDF gives pdf. A name with no dot has lastIndexOf -1, so the whole name,
    // lowercased, is used as the extension.
    String extension = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
    String contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    return contentType != null ? contentType : "application/octet-stream";
  }

  public String getFilename() {
    return filename;
  }

  public String getContentType() {
    return contentType;
  }

  public long getSize() {
    return size;
  }
}
