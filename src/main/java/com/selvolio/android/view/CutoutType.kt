/*
 * Picks which shape CutoutFactory draws inside a CutoutView.
 */
package com.selvolio.android.view

enum class CutoutType {
    CHART, GAME, SHARE, HELP, SETTINGS
}
