/*
 * Typed access to one private SharedPreferences file. write stores any Boolean, whole number,
 * String or string set by key, and removes the key on null. The getters read fixed keys with fixed
 * defaults, so a key written through write must match the literal in its getter. getUserId is the
 * only getter that writes: it fills the id in on first read.
 */
package com.selvolio.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings, kept in their own preferences file. Values are written by key through
 * write(); each is read back through the property named for it.
 */
public class Config {
    /**
     * All instances read and write this one file.
     */
    private static final String PREFERENCES_NAME = "vpn_config";
    private static final String USER_ID = "user_id";

    private final Context context;

    private Config(Context context) {
        this.context = context;
    }

    /** A light wrapper: the preferences themselves are shared, so every instance sees the same values. */
    public static Config getInstance(Context context) {
        // Holds the application context, so an Activity passed in is not kept alive by the
        // instance.
        return new Config(context.getApplicationContext());
    }

    /**
     * Uses the context it is given, not the stored one; any context of this app opens the same
     * file.
     */
    public SharedPreferences getSharedPreference(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores value under key. Whole numbers, Int or Long, are all stored as Long, so a key can be
     * written with either and read back as Long. A null value removes the key.
     */
    @SuppressWarnings("unchecked")
    public void write(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        // Removing on null means write(ctx, key, null) makes the key's getter return its default
        // again.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer || value instanceof Long) {
            // Integer widens to long: write(ctx, "install_time", 5) stores 5L, which
            // getInstallTime reads back as 5, while reading it with getInt would throw.
            editor.putLong(key, ((Number) value).longValue());
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Set) {
            // The cast is unchecked, so a Set of other element types is accepted here as is.
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Float, Double and any other type are refused with an exception.
            throw new IllegalArgumentException("Cannot store " + value.getClass() + " under " + key);
        }
        // apply makes the change visible to readers at once and writes the file in the background.
        editor.apply();
    }

    private SharedPreferences prefs() {
        return getSharedPreference(context);
    }

    /**
     * Boolean flags default to false unless a getter says otherwise.
     */
    public boolean isVpnOn() { return prefs().getBoolean("vpn_enabled", false); }

    /** End of the current pause, in epoch seconds; 0 when not paused. */
    public long getPauseExpiration() { return prefs().getLong("pause_expiration", 0L); }

    public String getGateway() { return prefs().getString("vpn_gateway", null); }

    /** Name of the region picked; empty until one is (the region card marks none then). */
    public String getGatewayName() { return prefs().getString("vpn_gateway_name", ""); }

    /**
     * Made on first read from the installation id and kept, so the id that the referral link
     * carries is the one the backend knows this user by.
     */
    public String getUserId() {
        // The first read takes the installation id and saves it here; later reads return the saved
        // value even if the installation file changes.
        String userId = prefs().getString(USER_ID, null);
        if (userId == null) {
            userId = Installation.getInstance(context).id();
            prefs().edit().putString(USER_ID, userId).apply();
        }
        return userId;
    }

    public String getFcmToken() { return prefs().getString("fcm_token", null); }

    public boolean getScheduledCaCertNotification() { return prefs().getBoolean("ca_cert_notification", false); }

    public boolean getScheduledYoutubeNotification() { return prefs().getBoolean("youtube_integration_notification", false); }

    public boolean getSimpleAdblockAllApps() { return prefs().getBoolean("simple_adblock_all_apps", false); }

    /** End of the subscription, in epoch milliseconds; 0 when none was bought. */
    public long getSubscriptionExpiration() { return prefs().getLong("subscription_expiration", 0L); }

    public boolean getYoutubeSigninComplete() { return prefs().getBoolean("youtube_signin_complete", false); }

    public boolean getShownQuickLaunchTooltip() { return prefs().getBoolean("shown_quick_launch_tooltip", false); }

    public boolean getForceRunIntro() { return prefs().getBoolean("force_run_intro", false); }

    /**
     * Defaults to true, as do isFirstVpnConnection and getDialogAboutBlockingNotifications, so an
     * unset key reads as on.
     */
    public boolean getFacebookLevelUpNotification() { return prefs().getBoolean("facebook_level_up", true); }

    /** A copy: the set that SharedPreferences holds must not be changed. */
    public Set<String> getBlacklistedApps() {
        // A key never written yields an empty set.
        return new HashSet<>(prefs().getStringSet("blacklisted_apps", new HashSet<String>()));
    }

    /** When the app first checked for promotions, in epoch milliseconds; 0 before that. */
    public long getInstallTime() { return prefs().getLong("install_time", 0L); }

    public boolean isFirstVpnConnection() { return prefs().getBoolean("first_vpn_connection", true); }

    public boolean getHasShownRateIt() { return prefs().getBoolean("rate_it", false); }

    public boolean getShowedFirefoxWarning() { return prefs().getBoolean("showed_firefox_warning", false); }

    public boolean getReportCertInstallation() { return prefs().getBoolean("report_cert_installation", false); }

    public boolean getDialogAboutBlockingNotifications() { return prefs().getBoolean("show_dialog_for_block_notifications", true); }

    public boolean getAllowPushNotifications() { return prefs().getBoolean("allow_push_notifications", false); }

    public boolean getAcceptedTermsAndConditons() { return prefs().getBoolean("accepted_terms_and_conditions", false); }
}
