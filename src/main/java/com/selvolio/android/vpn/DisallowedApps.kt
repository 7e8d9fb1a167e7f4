/*
 * Enumerates Android package ids. DisallowedAppsLister turns every entry, in declaration order,
 * into a plain string list.
 */
package com.selvolio.android.vpn

enum class DisallowedApps(val packageName: String) {
    PLAY_STORE("com.android.vending"),
    PLAYSTATION("com.scee.psxandroid"),
    BIRD("co.bird.android"),
    APTOID("cm.aptoide.pt"),
    GMAIL("com.google.android.gm"),
    PLAY_SERVICES("com.google.android.gms"),
    POCKET_CASTS("au.com.shiftyjelly.pocketcasts")
}
