// Stand-in for the Amplitude Android SDK (com.amplitude:android-sdk, not served by the registries):
// only the members this app calls. Events go nowhere.
package com.amplitude.api;

public class Amplitude {
    private static final AmplitudeClient instance = new AmplitudeClient();

    public static AmplitudeClient getInstance() {
        return instance;
    }
}
