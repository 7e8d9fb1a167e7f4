// Stand-in for the VPN engine (a device; see CharonVpnService): the engine's log file.
package com.selvolio.android.vpn

import android.content.Context
import java.io.File

object CharonVpnLog {
    @JvmStatic
    fun getPath(context: Context): String = File(context.filesDir, "charon.log").path

    fun write(context: Context, line: String) = File(getPath(context)).appendText("${System.currentTimeMillis()} $line\n")
}
