/*
 * Provides one shared dialog button listener whose onClick ignores both the dialog and the button.
 */
package com.selvolio.android.ui

import android.content.DialogInterface

/**
 * A no-op [DialogInterface.OnClickListener]
 */
internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}
