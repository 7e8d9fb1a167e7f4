// Stand-in for the Amplitude Android SDK's user-property builder (not served by the registries).
package com.amplitude.api;

public class Identify {
    /**
     * The value is dropped; the SDK's Identify records it.
     */
    public Identify set(String property, boolean value) {
        return this;
    }
}
