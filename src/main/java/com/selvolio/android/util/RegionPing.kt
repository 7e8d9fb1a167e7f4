/*
 * Measures the average round-trip time to a host by running the system ping command for one packet
 * with a two-second deadline and parsing its summary line.
 */
package com.selvolio.android.util

import java.io.BufferedReader
import java.io.InputStreamReader

object RegionPing {

    @Throws(java.lang.Exception::class)
    fun pingRegion(host: String): Double? {
        val pingProcess = Runtime.getRuntime()
            .exec(arrayOf("ping", "-c", "1", "-w", "2", host))

        // Stays -1.0 when no summary line is printed, and a non-zero exit also returns -1.0.
        var averagePing: Double? = -1.0
        val inputReader = BufferedReader(InputStreamReader(pingProcess.inputStream))

        var nextLine = inputReader.readLine()
        while (nextLine != null) {
            if (nextLine.startsWith("rtt min")) {
                // For a line like "rtt min/avg/max/mdev = 10.1/12.3/14.5/1.2 ms", the fourth
                // space-separated field holds the numbers, and its second slash field, 12.3, is
                // the average.
                averagePing = nextLine.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[3]
                    .split("/".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[1].toDouble()
            }
            nextLine = inputReader.readLine()
        }

        inputReader.close()
        // Waited for before destroy, which would otherwise kill a ping still exiting and give -1.0.
        val exitValue = pingProcess.waitFor()
        pingProcess.destroy()

        return if (exitValue == 0) {
            averagePing
        } else {
            -1.0
        }
    }
}
