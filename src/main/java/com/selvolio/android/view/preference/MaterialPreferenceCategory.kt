/*
 * Subclasses PreferenceCategory without changes; its constructors pass straight through, so
 * preference XML can inflate it with or without attributes and a default style.
 */
package com.selvolio.android.view.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceCategory

/** The category of the settings screens' preference xml (core_settings, core_launcher_icons). */
class MaterialPreferenceCategory : PreferenceCategory {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
