/*
 * Holds one token, an empty string when it was never set.
 */
package com.melvinia.beacon.internal.model;

public class TokenApi {
  public String token = "";
}
