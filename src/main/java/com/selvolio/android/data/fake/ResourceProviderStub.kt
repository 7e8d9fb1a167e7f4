/*
 * Supplies fixed answers for every ResourceProvider getter, so code that needs the app type,
 * features, certificate and VPN details, keys, help links, UI strings, colors, animations and
 * notification strings can run without real configuration. Each call builds a fresh object from
 * literals, and nothing is cached. No getter depends on another, so they may be called in any
 * order.
 */
package com.selvolio.android.data.fake

import android.content.Context
import android.graphics.Color

import com.selvolio.android.data.resources.ApiKeys
import com.selvolio.android.data.resources.AppFeatures
import com.selvolio.android.data.resources.CaCertInformation
import com.selvolio.android.data.resources.GetHelpLinks
import com.selvolio.android.data.resources.NotificationStrings
import com.selvolio.android.data.resources.VpnInformation
import com.selvolio.android.data.resources.VpnType
import com.selvolio.android.data.resources.VpnUiAnimations
import com.selvolio.android.data.resources.VpnUiColors
import com.selvolio.android.data.resources.VpnUiStrings
import com.selvolio.android.util.ResourceProvider

class ResourceProviderStub(val context: Context) : ResourceProvider {
    override fun getAppType(): VpnType {
        // Always the basic VPN type, so callers that branch on VpnType follow only that branch
        // when given this provider.
        return VpnType.BASIC_VPN
    }

    override fun getAppFeatures(): AppFeatures {
        return AppFeatures()
    }

    override fun getCertInformation(): CaCertInformation {
        return CaCertInformation("test cert", "no content")
    }

    override fun getVpnInformation(): VpnInformation {
        return VpnInformation("test.com", "tester", "https://test.com")
    }

    override fun getApiKeys(): ApiKeys {
        return ApiKeys("n/a", "n/a", "n/a")
    }

    override fun getHelpLinks(): GetHelpLinks {
        return GetHelpLinks("help@test.com", "no privacy")
    }

    override fun getVpnUiStrings(): VpnUiStrings {
        return VpnUiStrings("connected", "disconnected", "paused", "not supported", "sorry, not supported")
    }

    override fun getVpnUiColors(): VpnUiColors {
        // Color ints are packed ARGB values, so the raw -1 is accepted alongside the named Color
        // constants without any conversion.
        return VpnUiColors(-1, Color.BLACK, Color.RED, Color.WHITE)
    }

    override fun getVpnUiAnimations(): VpnUiAnimations {
        return VpnUiAnimations(-1, -1, -1, -1)
    }

    override fun getNotificationStrings(): NotificationStrings {
        return NotificationStrings(-1, -1, -1, -1, -1)
    }

    override fun getAppName(): String? {
        return "test double"
    }

    /**
     * 0 is never a valid Android resource id, so callers get no icon they can load from this
     * provider.
     */
    override fun getIcon(): Int {
        return 0
    }

    /**
     * Always true, so any behaviour gated on isDebug runs in its debug form.
     */
    override fun isDebug(): Boolean {
        return true
    }
}
