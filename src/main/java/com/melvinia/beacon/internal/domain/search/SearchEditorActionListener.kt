package com.melvinia.beacon.internal.domain.search

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.melvinia.beacon.internal.extensions.hideKeyboard

/**
 * On a search or Enter action, reads the typed query, hides the keyboard and runs the search.
 */
internal class SearchEditorActionListener(val activity: BeaconSearchActivity) :
    TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Search on the IME search action, or on Enter when no action is set
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
            }
            EditorInfo.IME_NULL -> {
                // IME_NULL also arrives with a null event or other keys; those are left
                // unconsumed.
                if (event?.keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false
                }
                // The key-up of the same press comes here too; it is taken without a second search.
                if (event.action != KeyEvent.ACTION_DOWN) return true
            }
            else -> return false
        }
        // The field's current text replaces any earlier query.
        activity.searchQuery = activity.searchField().text.toString()
        activity.searchField().hideKeyboard()
        activity.runSearch()
        return true
    }

    companion object {
        internal const val BEACON_SEARCH_TERM = "com.melvinia.beacon.SEARCH_TERM"
    }
}
