/*
 * Immutable value holder for the contact form's opening values, with value equality over all five
 * fields.
 */
package com.melvinia.beacon.model;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Values the contact form opens with (the host's pre-filled form, or the saved draft). Stored as
 * JSON; two forms are equal when all their values are.
 */
public class PreFilledForm {
  public final String name;
  public final String subject;
  public final String message;
  public final Map<Integer, String> customFieldValues;
  public final List<String> attachments;

  /** Used by Moshi, so a value missing from the stored JSON keeps its empty default. */
  private PreFilledForm() {
    this("", "", "", Collections.<Integer, String>emptyMap());
  }

  public PreFilledForm(String name, String subject, String message, Map<Integer, String> customFieldValues) {
    // Without attachments the list is empty rather than null, as it also is for the no-argument
    // constructor.
    this(name, subject, message, customFieldValues, Collections.<String>emptyList());
  }

  public PreFilledForm(String name, String subject, String message, Map<Integer, String> customFieldValues, List<String> attachments) {
    this.name = name;
    this.subject = subject;
    this.message = message;
    this.customFieldValues = customFieldValues;
    this.attachments = attachments;
  }

  @Override
  public boolean equals(Object other) {
    // Also false for null, since instanceof fails on it.
    if (!(other instanceof PreFilledForm)) return false;
    PreFilledForm form = (PreFilledForm) other;
    return name.equals(form.name) && subject.equals(form.subject) && message.equals(form.message)
        && customFieldValues.equals(form.customFieldValues) && attachments.equals(form.attachments);
  }

  @Override
  public int hashCode() {
    // Mixes only the three strings, so forms that differ only in custom fields or attachments
    // share a hash, and equals still tells them apart. For name a, subject b, message c: 97 +
    // 31×98 + 961×99 = 98274.
    return name.hashCode() + 31 * subject.hashCode() + 961 * message.hashCode();
  }
}
