/*
 * Builds a tooltip bubble on OverlayableFrameLayout from a chained Options builder. init picks an
 * arrow background for the tail position, colors it and fills in the text. The tooltip pulses
 * vertically and inflates core_view_tooltip.
 */
package com.selvolio.android.view

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.TextView
import com.selvolio.android.R

class MaterialTooltip(container: View, options: MaterialTooltip.Options) : OverlayableFrameLayout(container, options) {

	override fun init(container: View, content: View, superOptions: OverlayableFrameLayout.Options) {
		super.init(container, content, superOptions)

		// The options arrive as the base type; anything other than MaterialTooltip.Options here
		// throws ClassCastException.
		val options = superOptions as MaterialTooltip.Options

		// Every tail position sets a drawable, so content.background below is always the arrow
		// drawable chosen here.
		when (options.tailPosition) {
			TailPosition.BOTTOM_LEFT -> content.setBackgroundResource(R.drawable.core_tooltip_arrow_bottom_left)
			TailPosition.BOTTOM_CENTER -> content.setBackgroundResource(R.drawable.core_tooltip_arrow_bottom)
			TailPosition.BOTTOM_RIGHT -> content.setBackgroundResource(R.drawable.core_tooltip_arrow_bottom_right)

			TailPosition.TOP_CENTER -> content.setBackgroundResource(R.drawable.core_tooltip_arrow_top)
			TailPosition.TOP_LEFT -> content.setBackgroundResource(R.drawable.core_tooltip_arrow_top_left)
			TailPosition.TOP_RIGHT -> content.setBackgroundResource(R.drawable.core_tooltip_arrow_top_right)
		}

		val textView = content.findViewById<TextView>(R.id.core_tooltip_text)
		// With no color, a black multiply filter darkens the drawable, and alpha 180 of 255 leaves
		// it about 71% opaque; a given color tints it fully opaque and turns the text black.
		if (options.backgroundColor == null) {
			content.background.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY)
			content.background.alpha = 180

		} else {
			content.background.setTintList(ColorStateList.valueOf(options.backgroundColor!!))
			content.background.alpha = 255
			textView.setTextColor(Color.BLACK)
		}

		textView.text = options.text
	}

	override fun getPulseDirection(options: OverlayableFrameLayout.Options): OverlayableFrameLayout.PulseDirection {
		return OverlayableFrameLayout.PulseDirection.VERTICAL
	}

	override fun getLayout(): Int {
		return R.layout.core_view_tooltip
	}

	/**
	 * Defaults give empty text, a bottom-center tail and the dark translucent background; each
	 * setter returns this, e.g. Options().setText(s).setTailPosition(TailPosition.TOP_LEFT).
	 */
	class Options: OverlayableFrameLayout.Options() {
		internal var text: String = ""
		internal var tailPosition: TailPosition = TailPosition.BOTTOM_CENTER
		internal var backgroundColor: Int? = null

		fun setText(text: String): Options {
			this.text = text
			return this
		}

		fun setTailPosition(position: TailPosition): Options {
			this.tailPosition = position
			return this
		}

		fun setBackgroundColor(color: Int): Options {
			this.backgroundColor = color
			return this
		}
	}

	enum class TailPosition {
		BOTTOM_CENTER, BOTTOM_RIGHT, BOTTOM_LEFT,
		TOP_CENTER, TOP_RIGHT, TOP_LEFT
	}
}
