/*
 * Builds an OkHttpClient through BeaconOkHttpClientBuilder, attaching cookie, user-agent,
 * SDK-identifier and device-ID interceptors whose dependencies come from the Koin scope.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.api.BeaconOkHttpClientBuilder
import com.melvinia.beacon.internal.core.api.DeviceIdInterceptor
import com.melvinia.beacon.internal.core.api.SDKIdentifierInterceptor
import com.melvinia.beacon.internal.core.api.UserAgentInterceptor
import com.melvinia.beacon.internal.core.api.cookies.CookieDatastore
import com.melvinia.beacon.internal.core.api.cookies.DocsCookieInterceptor
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OkHttpClientDefinition : Function2<Scope, DefinitionParameters, OkHttpClient> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OkHttpClient {
        // Beacon.logsEnabled() drives both the debug timeouts and logging; both values are read
        // each time invoke runs, not per request.
        return BeaconOkHttpClientBuilder()
            .withDebugTimeouts(Beacon.logsEnabled())
            .withLogsEnabled(Beacon.logsEnabled())
            .withCookieInterceptor(DocsCookieInterceptor(scope.get<CookieDatastore>()))
            .withUserAgentInterceptor(UserAgentInterceptor(scope.androidContext()))
            .withSDKIdentifierInterceptor(SDKIdentifierInterceptor())
            .withDeviceIdInterceptor(DeviceIdInterceptor(scope.get<BeaconDatastore>()))
            .build()
    }
}
