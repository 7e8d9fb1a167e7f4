/*
 * Holds four colour ints set once by the constructor and read only through getters, so an instance
 * never changes after it is built.
 */
package com.selvolio.android.data.resources;

import androidx.annotation.ColorInt;

/**
 * Colours of the VPN screens. Java, so that Kotlin callers can read each colour both as a property
 * (vpnOn) and as a getter (getLineChartColor()).
 */
public class VpnUiColors {
    private final int vpnOn;
    private final int vpnOff;
    private final int vpnError;
    private final int lineChartColor;

    public VpnUiColors(@ColorInt int vpnOn, @ColorInt int vpnOff, @ColorInt int vpnError, @ColorInt int lineChartColor) {
        this.vpnOn = vpnOn;
        this.vpnOff = vpnOff;
        this.vpnError = vpnError;
        this.lineChartColor = lineChartColor;
    }

    @ColorInt public int getVpnOn() { return vpnOn; }

    @ColorInt public int getVpnOff() { return vpnOff; }

    @ColorInt public int getVpnError() { return vpnError; }

    @ColorInt public int getLineChartColor() { return lineChartColor; }
}
