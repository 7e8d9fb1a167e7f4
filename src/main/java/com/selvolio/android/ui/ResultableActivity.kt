/*
 * Makes onActivityResult public while only passing it to the superclass, so code outside the
 * activity can deliver results to it.
 */
package com.selvolio.android.ui

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the screens whose results other classes deliver: VpnConnector calls onActivityResult from outside.
 */
open class ResultableActivity : AppCompatActivity() {
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
