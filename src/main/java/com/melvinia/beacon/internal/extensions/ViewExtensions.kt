package com.melvinia.beacon.internal.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import com.melvinia.beacon.internal.common.BeaconColours
import retrofit2.HttpException

internal fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    addTextChangedListener(object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(editable: android.text.Editable?) = afterTextChanged(editable.toString())
    })
}

internal fun View.show() {
    visibility = View.VISIBLE
}

internal fun View.hide() {
    visibility = View.GONE
}

internal fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

internal fun Activity.hideKeyboard(view: View) = view.hideKeyboard()

/**
 * Progress bars spin in the beacon's colour; other views (buttons) take it as their background.
 */
internal fun View.applyBeaconColor(colours: BeaconColours) {
    val tint = ColorStateList.valueOf(colours.getPrimaryColor())
    if (this is ProgressBar) {
        indeterminateTintList = tint
    } else {
        ViewCompat.setBackgroundTintList(this, tint)
    }
}

internal fun EditText.setTextAndSelect(text: String) {
    setText(text)
    setSelection(text.length)
}

internal fun Drawable.tint(color: Int) = DrawableCompat.setTint(mutate(), color)

internal fun Menu.tintItems(color: Int) {
    for (index in 0 until size()) {
        getItem(index).icon?.tint(color)
    }
}

/**
 * Up from a screen the beacon opened on top of another goes back to it.
 */
internal fun Activity.handleUpFromSecondary() = finish()

/**
 * Finishes with the result code the intent carries (see BeaconActivity2.createIntentWithResult).
 */
internal fun Activity.finishWithResult(data: Intent) {
    setResult(data.getIntExtra("com.melvinia.beacon.RESULT_CODE", Activity.RESULT_OK), data)
    finish()
}

internal fun HttpException.is404() = code() == 404

/**
 * Light colours (such as a light primary colour) need dark text on them.
 */
internal fun Int.isLuminanceMoreThanVisualThreshold() = ColorUtils.calculateLuminance(this) > 0.5
