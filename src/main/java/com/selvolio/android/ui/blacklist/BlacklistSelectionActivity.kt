/*
 * Hosts the screen for picking blacklisted apps and leaves all list work to
 * BlacklistSelectionPresenter. The layout is set before the presenter touches any views. Each
 * destroy saves the selection and restarts the VPN.
 */
package com.selvolio.android.ui.blacklist

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.selvolio.android.R
import com.selvolio.android.ui.ActionBarHider

class BlacklistSelectionActivity : AppCompatActivity() {
    /**
     * The presenter is built with the activity before onCreate, but it reads views and Config only
     * when its methods or lazy properties are first used.
     */
    private val presenter = BlacklistSelectionPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.core_activity_blacklist)

        // setContentView must come first, because the presenter finds the RecyclerView with a
        // non-null assertion that throws if the layout is missing.
        presenter.applyAdapter()
        presenter.loadApps()

        ActionBarHider.setClickableBackButton(this)
    }

    override fun onDestroy() {
        // This runs on every destroy, whether the screen is closed by the home button or
        // otherwise, so the VPN restarts each time.
        presenter.writeSelectedApps()
        presenter.restartVpn()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // The toolbar's home arrow closes the screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
}
