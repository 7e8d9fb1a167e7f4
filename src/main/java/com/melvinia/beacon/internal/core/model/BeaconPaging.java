/*
 * Paging counters. hasMore is true while page is below pages, as with page 2 of 3, and false for
 * page 3 of 3 or zero pages.
 */
package com.melvinia.beacon.internal.core.model;

/**
 * The "paging" part of every paged response (search, conversations, threads).
 */
public class BeaconPaging {
  public int page;
  public int pages;
  public int pageSize;
  public int count;

  public boolean hasMore() {
    return page < pages;
  }
}
