/*
 * Checks for and installs the app's CA certificate, taking the name and content from the
 * ResourceProvider. getInstance builds a fresh manager on each call around the application
 * context, so no activity is held. isCertificateInstalled scans the device CA store by subject
 * name. installCertificate hands the certificate bytes to the system installer, which reports back
 * through the activity's onActivityResult.
 */
package com.selvolio.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.security.KeyChain;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Finds and installs the app's CA certificate (ResourceProvider.certInformation). Java, so that
 * Kotlin callers can use isCertificateInstalled both as a property and as a call.
 */
public class CertificateManager {
    private static final String TAG = "CertificateManager";
    private static final String CA_STORE = "AndroidCAStore";

    private final Context context;

    private CertificateManager(Context context) {
        this.context = context;
    }

    public static CertificateManager getInstance(Context context) {
        return new CertificateManager(context.getApplicationContext());
    }

    /**
     * True when a certificate whose subject names certInformation.certName is among the device's
     * CA certificates. A store that cannot be read counts as not installed.
     */
    public boolean isCertificateInstalled() {
        String certName = ResourceProvidersKt.getResourceProvider(context).getCertInformation().getCertName();
        try {
            KeyStore store = KeyStore.getInstance(CA_STORE);
            // The AndroidCAStore keystore is loaded with no stream or password and lists both
            // system and user-added CA certificates.
            store.load(null, null);
            Enumeration<String> aliases = store.aliases();
            while (aliases.hasMoreElements()) {
                Certificate certificate = store.getCertificate(aliases.nextElement());
                if (certificate instanceof X509Certificate
                        && ((X509Certificate) certificate).getSubjectX500Principal().getName().contains("CN=" + certName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure, from opening the store to reading an entry, ends the scan and the
            // method returns false.
            Log.w(TAG, "The device's CA certificates cannot be read: " + e);
        }
        return false;
    }

    /**
     * Starts the system's certificate installer for the app's CA certificate, under certName; the
     * result comes back to activity with requestCode.
     */
    public void installCertificate(Activity activity, int requestCode, String certName) {
        Intent intent = KeyChain.createInstallIntent();
        intent.putExtra(KeyChain.EXTRA_NAME, certName);
        intent.putExtra(KeyChain.EXTRA_CERTIFICATE, ResourceProvidersKt.getResourceProvider(activity)
                .getCertInformation().getCertContent().getBytes(StandardCharsets.UTF_8));
        activity.startActivityForResult(intent, requestCode);
    }
}
