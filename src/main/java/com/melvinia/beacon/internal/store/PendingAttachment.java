/*
 * Pairs a picked file's uri string with its AttachmentDocument. The same string serves as its id
 * and as both uri accessors, so two picks of one file share an id.
 */
package com.melvinia.beacon.internal.store;

import com.melvinia.beacon.core.document.AttachmentDocument;
import com.melvinia.beacon.internal.extensions.HandledAttachment;

/**
 * A file the customer picked, not yet uploaded: its uri (which also identifies it) and what was read
 * about it.
 */
public class PendingAttachment {
  private final String originalUri;
  private final AttachmentDocument document;

  public PendingAttachment(String originalUri, AttachmentDocument document) {
    this.originalUri = originalUri;
    this.document = document;
  }

  public String getOriginalUri() {
    return originalUri;
  }

  public AttachmentDocument getDocument() {
    return document;
  }

  public String getId() {
    return originalUri;
  }

  /**
   * Read from the document on each call.
   */
  public String getFilename() {
    return document.getFilename();
  }

  public String getUri() {
    return originalUri;
  }

  public String uri() {
    return originalUri;
  }

  /** Makes the pending attachment of a file the customer picked. */
  public static class AttachmentMapper {
    public static PendingAttachment fromHandledAttachment(HandledAttachment handled) {
      // The Uri is turned into its string form, which becomes the attachment's id.
      return new PendingAttachment(handled.getOriginalUri().toString(), handled.getDocFile());
    }
  }
}
