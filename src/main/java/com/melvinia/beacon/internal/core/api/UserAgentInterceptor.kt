/*
 * Builds a User-Agent string once per interceptor instance and sets it on every request,
 * overriding any User-Agent already present.
 */
package com.melvinia.beacon.internal.core.api

import android.content.Context
import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

internal class UserAgentInterceptor(context: Context) : Interceptor {

    private val userAgentName: String

    /**
     * The app label and build fields are read only here, not per request.
     */
    init {
        val applicationInfo = context.applicationInfo
        val applicationName = applicationInfo.loadLabel(context.packageManager)
        val deviceBrand = Build.BRAND
        val deviceModel = Build.MODEL
        val androidOsVersion = Build.VERSION.RELEASE
        // With app label X, brand B, model M and release R, this gives "X Android/1.0.3 (B; M;
        // Android R)".
        userAgentName = "$applicationName Android/1.0.3 ($deviceBrand; $deviceModel; Android $androidOsVersion)"
    }

    override fun intercept(chain: Interceptor.Chain?): Response {
        if (chain == null) {
            throw RuntimeException("Interceptor.chain is null")
        }

        val request = chain.request().newBuilder()
            .header(userAgentKey, userAgentName)
            .build()

        return chain.proceed(request)!!
    }

    companion object {
        private const val userAgentKey = "User-Agent"
    }
}
