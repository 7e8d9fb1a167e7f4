package com.selvolio.android.ui

/**
 * The launcher screen: the main screen of this app (AbstractMainActivity holds all of it).
 */
class MainActivity : AbstractMainActivity()
