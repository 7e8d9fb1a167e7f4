/*
 * Fixes two flags per app kind at construction, read back unchanged by callers choosing wording
 * and ad-block behaviour; in both constants shown the two flags agree.
 */
package com.selvolio.android.data.resources;

/**
 * The kind of app a build is. Java, so that Kotlin callers can read its flags both as properties
 * (useAdblockStrings, isAdblock) and as getters (getUseAdblockStrings()).
 */
public enum VpnType {
    /** A plain VPN: VPN wording, VPN region list. */
    BASIC_VPN(false, false),
    /** An ad blocker that filters through the browser: ad-block wording, ad-block region list. */
    BROWSER_BASED_ADBLOCK(true, true);

    /**
     * Set only by the constructor; the sole other read is isAdblock().
     */
    private final boolean adblock;
    private final boolean useAdblockStrings;

    VpnType(boolean adblock, boolean useAdblockStrings) {
        this.adblock = adblock;
        this.useAdblockStrings = useAdblockStrings;
    }

    public boolean isAdblock() { return adblock; }

    public boolean getUseAdblockStrings() { return useAdblockStrings; }
}
