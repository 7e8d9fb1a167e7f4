/*
 * Read-only display options. The no-argument constructor leaves the fields for JSON reading to
 * fill, and the other constructor builds a Display directly.
 */
package com.melvinia.beacon.internal.core.model;

/**
 * Value holder for the beacon's display options (JSON "display"); only the colour and the
 * powered-by flag are read.
 */
public class Display {
  private String color = "";
  private boolean showPoweredBy;

  public Display() {
  }

  public Display(String color, boolean showPoweredBy) {
    this.color = color;
    this.showPoweredBy = showPoweredBy;
  }

  public String getColor() {
    return color;
  }

  public boolean getShowPoweredBy() {
    return showPoweredBy;
  }
}
