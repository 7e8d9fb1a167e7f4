/*
 * Assembles the query URL for one of several backend endpoints. Init seeds a parameter list with
 * device and locale values, callers pick a Route and may append pairs, and build() maps the route
 * to a base path and appends the encoded parameters. The chaining methods change and return the
 * same instance, and build() throws if no route was set.
 */
package com.selvolio.android.util.api

import android.content.Context
import android.os.Build
import com.amazonaws.org.apache.http.NameValuePair
import com.amazonaws.org.apache.http.client.utils.URLEncodedUtils
import com.amazonaws.org.apache.http.message.BasicNameValuePair
import com.selvolio.android.data.Config
import com.selvolio.android.data.Installation
import com.selvolio.android.util.getResourceProvider
import java.util.Locale

class UrlBuilder(
    private var appBaseUrl: String,
    config: Config,
    installation: Installation,
    country: String,
    packageName: String
) {

    private val userDeviceId: String = installation.id()
    /**
     * Captured from config at construction, so later token changes are not seen; build() sends it
     * only for the STATISTICS route and skips it when null.
     */
    private val fcmToken: String?
    private var route: Route? = null
    private val parameters: MutableList<NameValuePair> = arrayListOf()

    init {
        this.fcmToken = config.fcmToken
        parameters.add(BasicNameValuePair("udid", userDeviceId))
        parameters.add(BasicNameValuePair("vn", ""))
        parameters.add(BasicNameValuePair("bvr", Build.VERSION.RELEASE))
        parameters.add(BasicNameValuePair("pm", Build.MODEL))
        parameters.add(BasicNameValuePair("c", country))
        parameters.add(BasicNameValuePair("l", Locale.getDefault().language))
        parameters.add(BasicNameValuePair("bundle_id", packageName))
    }

    /**
     * The base URL is https plus the resource provider's host, and the country comes from the
     * context's configuration locale, while the language in init comes from the JVM default
     * locale.
     */
    constructor(context: Context) : this(
        "https://" + getResourceProvider(context).vpnInformation.host,
        Config.getInstance(context),
        Installation.getInstance(context),
        context.resources.configuration.locale.country,
        context.packageName
    )

    fun setRoute(route: Route): UrlBuilder {
        this.route = route
        return this
    }

    fun addParameter(params: NameValuePair): UrlBuilder {
        return addParameters(listOf(params))
    }

    fun addParameters(params: List<NameValuePair>): UrlBuilder {
        parameters.addAll(params)
        return this
    }

    fun build(): String {
        if (route == Route.STATISTICS && fcmToken != null) {
            addParameter(BasicNameValuePair("device_token", fcmToken))
        }
        val baseUrl: String = when (route) {
            Route.FIRST_TIME_INSTALL -> appBaseUrl + "/android-install"
            Route.CA_CERT_INSTALL -> CA_CERT_URL + "/gen2/ca-install"
            Route.STATISTICS -> appBaseUrl + "/status"
            Route.LOG_UPLOAD -> CA_CERT_URL + "/gen2/upload-logs"
            Route.FLAGS -> CA_CERT_URL + "/gen2/flags-android"
            Route.REFERRAL -> CA_CERT_URL + "/gen2/luna/branch_upgrade"
            else -> throw IllegalArgumentException("invalid route: $route")
        }
        // URLEncodedUtils.format joins the pairs as name=value with &, in list order, and
        // form-encodes them in UTF-8, so a space becomes +.
        return baseUrl + "?" + URLEncodedUtils.format(parameters, "UTF-8")
    }

    enum class Route {
        FIRST_TIME_INSTALL,
        CA_CERT_INSTALL,
        STATISTICS,
        LOG_UPLOAD,
        FLAGS,
        REFERRAL
    }

    companion object {

        private const val CA_CERT_URL = "https://cert-service.example"
    }
}
