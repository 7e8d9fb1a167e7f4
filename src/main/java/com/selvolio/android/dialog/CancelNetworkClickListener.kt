/*
 * Holds one shared click listener that cancels whatever dialog it is attached to, reused through
 * the companion instance.
 */
package com.selvolio.android.dialog

import android.content.DialogInterface

internal class CancelNetworkClickListener : DialogInterface.OnClickListener {

    companion object {
        /**
         * The listener keeps no state, so this one object can serve every dialog.
         */
        val instance = CancelNetworkClickListener()
    }

    override fun onClick(di: DialogInterface, i: Int) {
        di.cancel()
    }
}
