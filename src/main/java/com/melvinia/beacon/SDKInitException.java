/*
 * An unchecked exception that carries only a message, so callers need not declare or catch it.
 */
package com.melvinia.beacon;

/**
 * Thrown when the Beacon SDK is used before it is set up, or is set up with missing values.
 */
public class SDKInitException extends RuntimeException {
  public SDKInitException(String message) {
    super(message);
  }
}
