/*
 * Makes a button whose enabled flag only swaps between the default drawable background and a flat
 * disabled colour.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.melvinia.beacon.ui.R

internal class ClickableDisabledButton : AppCompatButton {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The superclass setter is never called, so the view's real enabled state, and with it click
     * handling, stays unchanged.
     */
    override fun setEnabled(enabled: Boolean) {
        if(enabled) {
            setBackgroundResource(R.drawable.hs_beacon_button_default)
        } else {
            setBackgroundColor(resources.getColor(R.color.hs_beacon_button_disabled_bg))
        }
    }
}
