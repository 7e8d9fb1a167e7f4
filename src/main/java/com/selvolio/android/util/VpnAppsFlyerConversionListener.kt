/*
 * Implements the AppsFlyer conversion listener with empty callbacks, so attribution and conversion
 * results and failures are received but ignored.
 */
package com.selvolio.android.util

import com.appsflyer.AppsFlyerConversionListener

class VpnAppsFlyerConversionListener : AppsFlyerConversionListener {
    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) { }
    override fun onInstallConversionFailure(errorMessage: String?) { }
    override fun onAttributionFailure(errorMessage: String?) { }
    override fun onInstallConversionDataLoaded(conversionData: MutableMap<String, String>?) { }
}
