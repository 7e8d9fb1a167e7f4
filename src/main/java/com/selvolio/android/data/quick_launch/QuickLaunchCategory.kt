/*
 * Four fixed groups; ordinal order follows declaration, with SOCIAL first and SHOPPING last.
 */
package com.selvolio.android.data.quick_launch

/**
 * The groups the built-in quick-launch entries fall into (QuickLaunchDefault).
 */
enum class QuickLaunchCategory {
    SOCIAL,
    MEDIA,
    COMMUNICATION,
    SHOPPING
}
