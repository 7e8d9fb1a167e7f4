/*
 * Adds a close icon at the right edge of an edit text that empties the field when tapped. The view
 * installs itself as its own touch, focus and text listener, while the overridden setters only
 * store outside listeners, which get touches and focus changes after its own handling. The icon
 * sits in the right compound drawable slot while the field has focus and holds text.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.melvinia.beacon.ui.R

internal class ClearableEditText : AppCompatEditText, TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {

    private var clearIcon: Drawable? = null
    private var focusChangeListener: OnFocusChangeListener? = null
    private var touchListener: OnTouchListener? = null

    constructor(context: Context) : super(context) {
        initClearIcon(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initClearIcon(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initClearIcon(context)
    }

    private fun initClearIcon(context: Context) {
        val icon = ContextCompat.getDrawable(context, R.drawable.hs_beacon_ic_close_dark)
        val wrappedIcon = DrawableCompat.wrap(icon!!)
        DrawableCompat.setTint(wrappedIcon, currentHintTextColor)
        clearIcon = wrappedIcon
        // The icon is made square, using its intrinsic height for both sides.
        clearIcon!!.setBounds(0, 0, clearIcon!!.intrinsicHeight, clearIcon!!.intrinsicHeight)
        setClearIconVisible(false)
        // Goes through super because the overrides below only store a listener and would never
        // install this view.
        super.setOnTouchListener(this)
        super.setOnFocusChangeListener(this)
        addTextChangedListener(this)
    }

    override fun setOnTouchListener(onTouchListener: OnTouchListener) {
        this.touchListener = onTouchListener
    }

    override fun setOnFocusChangeListener(onFocusChangeListener: OnFocusChangeListener) {
        this.focusChangeListener = onFocusChangeListener
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        val x = motionEvent.x.toInt()
        // A touch hits the icon when x is past width minus right padding minus icon width. For
        // width 300, padding 16 and a 24 px icon, that means x above 260. These touches are
        // consumed at every action, so the outside listener never sees them. Only ACTION_UP clears
        // the text and error.
        if (clearIcon!!.isVisible && x > width - paddingRight - clearIcon!!.intrinsicWidth) {
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                error = null
                setText("")
            }
            return true
        } else {
            if (touchListener != null && touchListener!!.onTouch(view, motionEvent)) {
                return true
            }
        }
        return false
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // On focus, blank text hides the icon, but onTextChanged only checks for any characters,
        // so typed whitespace shows it.
        setClearIconVisible(hasFocus && !text.isNullOrBlank())
        if (focusChangeListener != null)
            focusChangeListener!!.onFocusChange(view, hasFocus)
    }

    private fun setClearIconVisible(visible: Boolean) {
        clearIcon!!.setVisible(visible, false)
        val compoundDrawables = compoundDrawables
        // Indices 0, 1 and 3 keep the left, top and bottom drawables; only the right one is
        // replaced.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], if (visible) clearIcon else null, compoundDrawables[3])
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (isFocused) {
            setClearIconVisible(s.isNotEmpty())
        }
    }

    override fun afterTextChanged(s: Editable) {

    }
}
