/*
 * View, activity and colour helpers used across the beacon's screens. They cover showing, hiding
 * and fading views, the keyboard, text watching, tinting with the beacon's colours, finishing with
 * a result, and loading images and HTML text. The colour helpers read BeaconColours, and the
 * luminance check decides whether the primary colour is light enough to need dark text or to be
 * left off light backgrounds.
 */
package com.melvinia.beacon.internal.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.common.widget.HtmlImageGetter
import retrofit2.HttpException

/**
 * Only afterTextChanged is forwarded. The watcher is returned so the caller can later remove it
 * with removeTextChangedListener.
 */
internal fun EditText.afterTextChanged(afterTextChanged: (Editable) -> Unit): TextWatcher =
    object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(editable: Editable) = afterTextChanged(editable)
    }.also { addTextChangedListener(it) }

internal fun View.show() {
    visibility = View.VISIBLE
}

internal fun View.hide() {
    // GONE frees the view's layout space, unlike INVISIBLE.
    visibility = View.GONE
}

internal fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Flags 0 hides the keyboard however it was opened. The view's window token identifies which
    // window's keyboard to hide.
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
    // Puts the cursor after the last character; for "hello" that is position 5.
    setSelection(text.length)
}

/**
 * mutate() gives this drawable its own state, so drawables loaded from the same resource elsewhere
 * keep their colour.
 */
internal fun Drawable.tint(color: Int) = DrawableCompat.setTint(mutate(), color)

internal fun Menu.tintItems(color: Int) {
    for (index in 0 until size()) {
        // Items without an icon are skipped.
        getItem(index).icon?.tint(color)
    }
}

/**
 * Up from a screen the beacon opened on top of another goes back to it.
 */
internal fun Activity.handleUpFromSecondary() = finish()

/**
 * Finishes with the result code the intent carries (see BeaconActivity.createIntentWithResult).
 */
internal fun Activity.finishWithResult(data: Intent) {
    // Without the extra the result is RESULT_OK. The intent itself is also passed back as the
    // result data.
    setResult(data.getIntExtra("com.melvinia.beacon.RESULT_CODE", Activity.RESULT_OK), data)
    finish()
}

internal fun HttpException.is404() = code() == 404

/**
 * Light colours (such as a light primary colour) need dark text on them.
 */
internal fun Int.isLuminanceMoreThanVisualThreshold() = ColorUtils.calculateLuminance(this) > 0.5

internal fun View.fadeIn() {
    // Alpha is set to 0 before showing, so the view never appears at full opacity before the fade.
    // animate uses its default duration.
    alpha = 0f
    show()
    animate().alpha(1f)
}

/**
 * Text on the beacon's colour (toolbar, coloured buttons).
 */
internal fun TextView.applyBeaconTextColour(colours: BeaconColours) = setTextColor(colours.getPrimaryTextColor())

/**
 * On a light screen the image takes the beacon's colour, unless that colour is too light to see.
 */
internal fun ImageView.applyBeaconColorWhenOnLightBackground(colours: BeaconColours) {
    // A light primary colour leaves the image without a filter, so it keeps its own colours.
    if (!colours.getPrimaryColor().isLuminanceMoreThanVisualThreshold()) setColorFilter(colours.getPrimaryColor())
}

internal fun AppBarLayout.expand() = setExpanded(true)

internal fun AppBarLayout.collapse() = setExpanded(false)

internal fun ImageView.loadImage(url: String, target: Target<Drawable>) {
    // Glide is tied to the view's context, and the image goes to the given target rather than
    // straight into this view.
    Glide.with(context).load(url).into(target)
}

/**
 * The text, taken as HTML, with its images loaded.
 */
internal fun TextView.formatTextAsHtmlWithImages() {
    // Only the plain text is read, so any existing spans are dropped before the HTML is parsed.
    // Images load through an HtmlImageGetter tied to this view.
    text = text.toString().fromHtml(HtmlImageGetter(this))
}
