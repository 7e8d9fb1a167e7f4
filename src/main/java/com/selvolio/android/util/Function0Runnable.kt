package com.selvolio.android.util

/**
 * Runs a Kotlin function as a Runnable.
 */
private class Function0Runnable(private val function: () -> Any) : Runnable {
    /**
     * The function's return value is discarded; exceptions propagate to the caller of run.
     */
    override fun run() { function() }
}
