/*
 * Lists browser apps by their Android package ids, with a separate entry for each release channel
 * so every variant has its own exact id. BrowserAppsLister maps the entries, in declaration order,
 * to a list of these strings.
 */
package com.selvolio.android.vpn

enum class BrowserApps(val packageName: String) {
    // Chrome - multiple base packages for other flavors
    CHROME("com.android.chrome"),
    CHROME_BETA("com.chrome.beta"),
    CHROME_DEV("com.chrome.dev"),
    CHROME_CANARY("com.chrome.canary"),

    //Firefox
    FIREFOX("org.mozilla.firefox"),
    FIREFOX_BETA("org.mozilla.firefox_beta"),
    FIREFOX_PREVIEW("org.mozilla.fenix"),
    FIREFOX_NIGHTLY("org.mozilla.fennec_aurora"),
    FIREFOX_FOCUS("org.mozilla.focus"),

    // Opera
    OPERA("com.opera.browser"),
    OPERA_BETA("com.opera.browser.beta"),
    OPERA_MINI("com.opera.mini.native"),
    OPERA_MINI_BETA("com.opera.mini.native.beta"),
    OPERA_TOUCH("com.opera.touch"),

    // Misc
    MICROSOFT("com.microsoft.emmx"),
    SAMSUNG("com.sec.android.app.sbrowser"),
    SAMSUNG_BETA("com.sec.android.app.sbrowser.beta"),
    XIAMOI("com.mi.globalbrowser.mini"),
    DUCKDUCKGO("com.duckduckgo.mobile.android"),
    MAXTHON("com.mx.browser"),
    DOLPHIN("mobi.mgeek.TunnyBrowser"),

    /**
     * These entries follow the same rule: the constant name is only a label, and only packageName
     * reaches the lister.
     */
    KEWI("com.kiwibrowser.browser"),
    CHEEDAH_MOBILE("com.ksmobile.cb"),
    BRAVE_BROWSER("com.brave.browser"),
    BROWSER_1("quick.browser.secure")
}
