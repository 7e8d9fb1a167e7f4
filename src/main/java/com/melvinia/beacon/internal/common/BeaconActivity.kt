/*
 * The base for the SDK's screens. onCreate starts the Koin graph. After a subclass sets its
 * layout, it calls one of the applyTheme variants, which colours the toolbar and status bar from
 * BeaconColours and finally calls setupContent. Views and colours are lazy properties, so their
 * first read fixes their value for the activity's lifetime. Results chain through
 * onActivityResult: a child that finishes with the done code closes this screen with the same
 * code, so finishWithResult anywhere in the stack unwinds it. The companion holds the request and
 * result codes shared across screens.
 */
package com.melvinia.beacon.internal.common

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import com.melvinia.beacon.di.BeaconKoinAccess
import com.melvinia.beacon.di.KoinInitialiser
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.extensions.tint
import com.melvinia.beacon.internal.extensions.tintItems
import com.melvinia.beacon.internal.store.BeaconStore
import com.melvinia.beacon.ui.R
import org.koin.core.inject

abstract class BeaconActivity : AppCompatActivity(),
    BeaconKoinAccess,
    BeaconStore {

    /**
     * Request codes come from the same table so they stay distinct across Beacon screens.
     * resultCodeDone has no getter and is used only inside this class.
     */
    companion object {
        /**
         * These are private and exposed only through getter functions, so code outside this class
         * cannot reassign them.
         */
        private var requestCodeImage = 1003
        private var requestCodeFile = 1004
        private var requestCodeCamera = 1005
        private var requestCodeConversation = 1009
        private var requestCodeNewMessage = 1010
        private var resultCodeDone = 2001
        private var resultCodeLogout = 2002

        fun getRequestCodeConversation() = requestCodeConversation

        fun getRequestCodeNewMessage() = requestCodeNewMessage

        fun getRequestCodeFile() = requestCodeFile

        fun getRequestCodeImage() = requestCodeImage

        fun getRequestCodeCamera() = requestCodeCamera

        fun getResultCodeLogout() = resultCodeLogout

        /**
         * These three are public vals that callers read directly, unlike the getter-backed codes
         * above.
         */
        val requestCodeArticle = 1011
        val resultCodeError = 2003
        val resultCodeMessageSent = 2004

        /**
         * The result of a screen whose content could not be shown (see finishWithResult(Intent)).
         */
        fun createIntentWithResult() = Intent().putExtra("com.melvinia.beacon.RESULT_CODE", resultCodeError)
    }

    /**
     * The view is found on first access and cached. Reading it before setContentView would cache
     * null.
     */
    val toolbar by lazy {
        findViewById<Toolbar>(R.id.toolbar)
    }

    val root by lazy {
        findViewById<View>(R.id.beacon_root)
    }

    /**
     * Koin resolves these on first use, which must come after initLibraries runs in onCreate.
     */
    val colours by inject<BeaconColours>()
    val stringResolver by inject<BeaconStringResolver>()

    /**
     * Each colour is read from BeaconColours once per activity, so a later BeaconColours.update
     * does not reach an activity that has already read it.
     */
    internal val primaryTextColor by lazy {
        colours.getPrimaryTextColor()
    }

    internal val primaryColor by lazy {
        colours.getPrimaryColor()
    }

    internal val primaryColorDark by lazy {
        colours.getPrimaryColorDark()
    }

    abstract fun setupContent()

    /**
     * The toolbar becomes the action bar before it is coloured. setupContent runs last, so
     * subclasses see a themed toolbar.
     */
    private fun applyTheme() {
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(primaryTextColor)
        toolbar.setBackgroundColor(primaryColor)

        window.statusBarColor = primaryColorDark

        setupContent()
    }

    /**
     * Unlike applyThemeWithBackNavigation, this neither colours the toolbar nor calls
     * setupContent; it only installs the toolbar and a tinted back arrow.
     */
    fun setupBackNavigation() {
        setSupportActionBar(toolbar)
        tintNavigationIcon()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * A screen opened as the beacon's first shows a close icon where others show back.
     */
    fun setupCloseNavigation() {
        // Does nothing until setupBackNavigation or applyTheme has set a support action bar.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.hs_beacon_ic_close_dark)
    }

    fun applyThemeOnly() {
        applyTheme()
    }

    /**
     * tintNavigationIcon relies on the support action bar that applyTheme sets.
     */
    fun applyThemeWithBackNavigation() {
        applyTheme()
        tintNavigationIcon()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun finishWithResult() {
        setResult(resultCodeDone)
        finish()
    }

    /**
     * A child finishing with resultCodeDone makes this screen finish with it too, so the whole
     * stack of Beacon screens closes at once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code leaves this screen open; subclasses that override this method
        // receive it.
        if (resultCode == resultCodeDone) {
            setResult(resultCodeDone)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before any injected property such as colours is read.
        initLibraries()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // A null menu is skipped. Items are tinted with the toolbar's text colour so that they
        // match the title.
        menu?.let {
            it.tintItems(primaryTextColor)
        }
        return super.onCreateOptionsMenu(menu)
    }

    fun show(view: View) = view.show()

    fun hide(view: View) = view.hide()

    /**
     * Both calls are needed: one hides the up arrow and the other stops the home button from
     * taking clicks.
     */
    fun hideHomeButton() {
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(false)
            it.setHomeButtonEnabled(false)
        }
    }

    /**
     * Open so that a subclass can replace how the graph is started.
     */
    open fun initLibraries() {
        KoinInitialiser.holder.initialize(applicationContext)
    }

    private fun tintNavigationIcon() {
        // If the drawable cannot be loaded, the navigation icon is left unchanged.
        AppCompatResources.getDrawable(this, R.drawable.hs_beacon_ic_back)?.let {
            // The same tinted drawable is set as both the toolbar's navigation icon and the action
            // bar's up indicator.
            it.tint(primaryTextColor)
            toolbar.navigationIcon = it
            supportActionBar?.setHomeAsUpIndicator(it)
        }
    }
}
