// Stand-in for the AppsFlyer Android SDK 4.x (com.appsflyer:af-android-sdk; the registries serve only
// versions whose API differs): only the members this app calls. Nothing is tracked.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * The listener is never called, whereas the SDK reports conversion data and failures to it.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    public void startTracking(Application application) {
    }
}
