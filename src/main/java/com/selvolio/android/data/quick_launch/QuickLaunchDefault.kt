/*
 * Defines a fixed catalogue of seventeen preset quick-launch entries, each with a title, Android
 * package name, icon image URL, fallback URL, overall rank and category. findByCategory filters
 * the catalogue to one category and orders the result by rank. convertToQuickLaunch turns one
 * entry into the QuickLaunch type from the db package. Ranks run from 1 to 17 with no repeats, so
 * they give a single order across all categories as well as within each one.
 */
package com.selvolio.android.data.quick_launch

import com.selvolio.android.data.db.QuickLaunch

/**
 * defaultOverallRank, not declaration order, decides ordering, because findByCategory sorts by
 * this value rather than by ordinal.
 */
enum class QuickLaunchDefault (
    val title: String,
    val packageName: String,
    val iconUrl: String,
    val fallbackUrl: String,
    val defaultOverallRank: Int,
    val category: QuickLaunchCategory) {
    /**
     * Entries are grouped here by category, but their ranks interleave: social holds 1 to 4; media
     * holds 5, 6 and 11 to 14; communication holds 7, 8, 15 and 16; shopping holds 9, 10 and 17. A
     * new entry needs an unused rank, because an entry whose rank ties with another falls back to
     * declaration order in the stable sort.
     */
    FACEBOOK ("Facebook",           "com.facebook.katana",  "https://lh3.googleusercontent.com/ZZPdzvlpK9r_Df9C3M7j1rNRi7hhHRvPhlklJ3lfi5jk86Jd1s0Y5wcQ1QgbVaAP5Q=w300-rw",    "https://www.facebook.com/",    1,  QuickLaunchCategory.SOCIAL),
    INSTAGRAM ("Instagram",         "com.instagram.android","https://lh3.googleusercontent.com/aYbdIM1abwyVSUZLDKoE0CDZGRhlkpsaPOg9tNnBktUQYsXflwknnOn2Ge1Yr7rImGk=w300-rw",    "https://www.instagram.com/",   2,  QuickLaunchCategory.SOCIAL),
    TWITTER ("Twitter",             "com.twitter.android",  "https://lh3.googleusercontent.com/U2H5O-RNxa4OQKByVCdiqlASgXPvEg5EWx_E8IWWrdROOAetGa4SN-u4YNcnjSHakCCh=w300-rw",    "https://twitter.com/",         3,  QuickLaunchCategory.SOCIAL),
    REDDIT ("Reddit",               "com.reddit.frontpage", "https://lh3.googleusercontent.com/J41hsV2swVteoeB8pDhqbQR3H83NrEBFv2q_kYdq1xp9vsI1Gz9A9pzjcwX_JrZpPGsa=w300-rw",    "https://www.reddit.com/",      4,  QuickLaunchCategory.SOCIAL),
    /**
     * Some fallbacks point at a store listing and others at a website. Code reading fallbackUrl
     * gets whichever string is given here, with no marker of which kind it is.
     */
    YOUTUBE ("YouTube",             "com.google.android.youtube",   "https://lh3.googleusercontent.com/Ned_Tu_ge6GgJZ_lIO_5mieIEmjDpq9kfgD05wapmvzcInvT4qQMxhxq_hEazf8ZsqA=w300-rw",
             "https://play.google.com/store/apps/details?id=com.google.android.youtube",         5,  QuickLaunchCategory.MEDIA),
    NETFLIX ("Netflix",             "com.netflix.mediaclient",      "https://lh3.googleusercontent.com/jcbqFma-5e91cY9MlEasA-fvCRJK493MxphrqbBd8oS74FtYg00IXeOAn0ahsLprxIA=w300-rw",
             "https://play.google.com/store/apps/details?id=com.netflix.mediaclient",        6,  QuickLaunchCategory.MEDIA),
    HBO_GO ("HBO Go",               "com.HBO",                      "https://lh3.googleusercontent.com/KCrmhOlXfZDI1YCWxukvyY01jVcy7cxmIxSufbHOcbmD6zUWB21ombATqg4zZL3eYEk=w300-rw",   "https://play.google.com/store/apps/details?id=com.hbo.go",         11, QuickLaunchCategory.MEDIA),
    PANDORA ("Pandora",             "com.pandora.android",          "https://lh3.googleusercontent.com/9hd18dVL7dNI5lrcm9mGo0q3GGk1NcJ9sFwEpkPajsM5gPz3XEH4HrUUshuvD7-B71E=w300-rw", "https://play.google.com/store/apps/details?id=com.pandora.android",       12, QuickLaunchCategory.MEDIA),
    HBO_NOW ("HBO Now",             "com.hbo.hbonow",               "https://lh3.googleusercontent.com/1sPuJucoD3nVG_lxurx532oVGp_2bpmh1miDEM2L8V0wjY23YR52eGa1YIs7uPXUy1E=w300-rw",   "https://play.google.com/store/apps/details?id=com.hbo.hbonow",     13, QuickLaunchCategory.MEDIA),
    HULU    ("Hulu",                "com.hulu.plus",                "https://lh3.googleusercontent.com/cu_cP9JE9-SCJzsk8hDOLQuEK9CSq-qTCUYP3g4wH4ojXkIjzd2DjxAjju6PdDwwSFk=w300-rw",    "https://www.hulu.com/",                            14, QuickLaunchCategory.MEDIA),

    FACEBOOK_MESSENGER ("Facebook Messenger",  "com.facebook.orca",             "https://lh5.ggpht.com/0VYAvZLR9YhosF-thqm8xl8EWsCfrEY_uk2og2f59K8IOx5TfPsXjFVwxaHVnUbuEjc=w300-rw",
                                                                                "https://play.google.com/store/apps/details?id=com.facebook.orca",      7,  QuickLaunchCategory.COMMUNICATION),
    WHATS_APP          ("WhatsApp Messenger",  "com.whatsapp",                  "https://lh6.ggpht.com/mp86vbELnqLi2FzvhiKdPX31_oiTRLNyeK8x4IIrbF5eD1D5RdnVwjQP0hwMNR_JdA=w300-rw",
                                                                                "https://play.google.com/store/apps/details?id=com.whatsapp",           8,  QuickLaunchCategory.COMMUNICATION),
    SKYPE              ("Skype",               "com.skype.raider",              "https://lh3.googleusercontent.com/QfAEt_ya6-n8w_TD9-PsghFC2DMSO7fLGNZB4cQ3RtbBbHFkXJE_gxOc3l32-j6LXg=w300-rw",
                                                                                "https://play.google.com/store/apps/details?id=com.skype.raider",       15, QuickLaunchCategory.COMMUNICATION),
    VIBER              ("Viber",               "com.viber.voip",                "https://lh3.googleusercontent.com/8WsuI2NpvYJljZshzCgLXKRLnFLzz3q4I3JGw3L0vfintPGEiTChOXDIrnoXFFfme58=w300-rw",
                                                                                "https://play.google.com/store/apps/details?id=com.viber.voip",         16, QuickLaunchCategory.COMMUNICATION),
    PLAY_STORE         ("Play Store",          "com.android.vending",           "https://lh3.ggpht.com/f4oX61ljZ6x8aYDELZOgxlvdUEu73-wSQ4fy5bx6fCRISnZP8T353wdaM43RO_DbGg=w300-rw",
                                                                                "https://play.google.com/store",                                        9,  QuickLaunchCategory.SHOPPING),
    AMAZON             ("Amazon",              "com.amazon.mShop.android.shopping", "https://lh3.googleusercontent.com/Pzhl8z9sJAQk8e1ZiL_XnX3WZPEminhbw5I0S5nrqmTtzdbzb1TCydGZJ9FoUmlD_WjO=w300-rw",
                                                                                "https://www.amazon.com/",                                              10, QuickLaunchCategory.SHOPPING),
    EBAY               ("eBay",                "com.ebay.mobile",               "https://lh3.googleusercontent.com/zmJTC0HBAeAk9ZcCjNANsQMLv78-oc04-b9olW60XYFBj78jf3-Iuj36EghO5dS0dg=w300-rw",
                                                                                "https://www.ebay.com/",                                                17, QuickLaunchCategory.SHOPPING);


    /**
     * Arguments are positional: title, packageName and iconUrl, then the rank and only then
     * fallbackUrl, which differs from this enum's own field order. The category is not passed, so
     * a QuickLaunch built here holds no category.
     */
    fun convertToQuickLaunch(): QuickLaunch = QuickLaunch(title, packageName, iconUrl, defaultOverallRank, fallbackUrl)

    companion object {
        // values() builds a new array on each call. filter keeps declaration order, and then
        // sortedBy reorders by rank. For example, SHOPPING gives the entries ranked 9, 10 and 17,
        // in that order. A category with no entries gives an empty list.
        fun findByCategory(category: QuickLaunchCategory): List<QuickLaunchDefault> {
            return QuickLaunchDefault.values().filter { it.category == category }.sortedBy { it.defaultOverallRank }
        }
    }
}
