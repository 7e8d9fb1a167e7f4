/*
 * Registers a JCA Provider whose KeyStore service of type AndroidCAStore is backed by Store, so
 * KeyStore.getInstance("AndroidCAStore") resolves on the JVM. install() adds the provider to the
 * java.security.Security list, and remove() takes it out again by name. Tests install it before
 * the code under test looks up the store, and remove it after each test. Store holds one read-only
 * certificate entry, parsed from the embedded PEM under a fixed alias.
 */
package com.selvolio.android.ui.web_app_launcher

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.Security
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.util.Collections
import java.util.Date
import java.util.Enumeration

/**
 * Test helper: the device's CA store ("AndroidCAStore", absent on the JVM) with the user's CA
 * certificate installed, named "test cert" as the resource-provider stub names it.
 */
class InstalledCaCert : Provider("InstalledCaCert", "1", "AndroidCAStore with one user CA") {
    init {
        // The provider property maps the KeyStore type to a class name that the JCA instantiates
        // reflectively. Store therefore has to be a nested (not inner) class with a public
        // no-argument constructor.
        put("KeyStore.AndroidCAStore", Store::class.java.name)
    }

    class Store : KeyStoreSpi() {
        /**
         * The certificate is parsed when each Store is constructed; a malformed PEM would make the
         * constructor throw CertificateException.
         */
        private val cert = CertificateFactory.getInstance("X.509").generateCertificate(PEM.byteInputStream())
        /**
         * Loading reads nothing, so load(null, null), as callers of a CA store do, leaves the
         * single entry in place.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        /**
         * Enumerating aliases yields exactly one name, the only alias every lookup below accepts.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(listOf(ALIAS))
        override fun engineGetCertificate(alias: String?) = if (alias == ALIAS) cert else null
        override fun engineContainsAlias(alias: String?) = alias == ALIAS
        override fun engineSize() = 1
        override fun engineIsCertificateEntry(alias: String?) = alias == ALIAS
        override fun engineIsKeyEntry(alias: String?) = false
        /**
         * Matches by Certificate.equals, which compares encoded forms, so an equal copy parsed
         * elsewhere also maps to the alias.
         */
        override fun engineGetCertificateAlias(cert: Certificate?) = if (cert == this.cert) ALIAS else null
        /**
         * The entry is a trusted certificate with no key, so key, chain and creation date all come
         * back null.
         */
        override fun engineGetKey(alias: String?, password: CharArray?): Key? = null
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        override fun engineGetCreationDate(alias: String?): Date? = null
        /**
         * Every write path throws, so the store always holds just the one entry.
         */
        override fun engineSetKeyEntry(alias: String?, key: Key?, password: CharArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String?) = throw UnsupportedOperationException()
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
    }

    companion object {
        private const val ALIAS = "user:test"
        /**
         * Security.addProvider returns the position it was added at, or -1 if a provider with this
         * name is already installed, so installing twice adds no duplicate.
         */
        fun install() = Security.addProvider(InstalledCaCert())
        fun remove() = Security.removeProvider("InstalledCaCert")
        /**
         * trimIndent strips the shared indentation so every PEM line starts at column zero, as the
         * X.509 parser expects.
         */
        private val PEM = """
            -----BEGIN CERTIFICATE-----
            MIIBfzCCASWgAwIBAgIUDMmgOCvyU5qTrRlR/x0CeLKQHi0wCgYIKoZIzj0EAwIw
            FDESMBAGA1UEAwwJdGVzdCBjZXJ0MCAXDTI2MTIxNTA3MTg1M1oYDzIxMjYxMTIx
            MDcxODUzWjAUMRIwEAYDVQQDDAl0ZXN0IGNlcnQwWTATBgcqhkjOPQIBBggqhkjO
            PQMBBwNCAATTYD9bXKq1ewgb8Z9DY4UDfJ94TJgK/8TUOTgSHeCXx4KjGC02oIzC
            yI0zBD6lnGOFfi+Sa4lTqxDOtUEW2sOro1MwUTAdBgNVHQ4EFgQUQBQlzp4Ut7Th
            h7vaOjoem4dMIDYwHwYDVR0jBBgwFoAUQBQlzp4Ut7Thh7vaOjoem4dMIDYwDwYD
            VR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIADBFAiBSPvquuUhNl8e5r0xXTjIG
            X8uYEDrdALmN+kwDou2HzAIhAKHXr4ozl6uxWtaI7t0ZjH30jyDfBnhBSVgBCulX
            FFw3
            -----END CERTIFICATE-----
        """.trimIndent()
    }
}
