/*
 * Renders a round avatar that shows either a remote image or text initials on a solid
 * primary-colour background. The three-argument constructor reads border colour, border width and
 * initials text size from XML attributes, and onFinishInflate inflates the inner layout and
 * applies them. setImageUrl and setInitialsAndImage choose between loading the image, falling back
 * to initials, or hiding the whole view. The choice depends on whether the url and initials are
 * blank and whether the load fails.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.melvinia.beacon.di.BeaconKoinAccess
import com.melvinia.beacon.core.di.inject
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.loadImage
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.ui.R
import de.hdodenhof.circleimageview.CircleImageView

internal class BeaconAvatarView : RelativeLayout, BeaconKoinAccess {

    private val colours: BeaconColours by inject()

    private val defaultBorderColor = Color.WHITE
    private val defaultBorderWidth = 0
    private val defaultInitialsTextSize = 15

    private val bitmapWidth = 50
    private val bitmapHeight = 50

    private var borderColor = defaultBorderColor
    private var borderWidth = defaultBorderWidth

    private var initialsTextSize = defaultInitialsTextSize

    internal val initialsTextView: AppCompatTextView by lazy { findViewById(R.id.beacon_profile_initials) as AppCompatTextView }
    private val profileImageView: CircleImageView by lazy { findViewById(R.id.beacon_profile_image) as CircleImageView }
    /**
     * One 50 by 50 bitmap is made per view and repainted on every setInitials call rather than
     * reallocated.
     */
    private val placeholderBitmap: Bitmap = Bitmap.createBitmap(
        bitmapWidth,
        bitmapHeight,
        Bitmap.Config.RGB_565
    )

    /**
     * This passes no attributes straight to super, so the defaults above stay in effect.
     */
    constructor(context: Context) : super(context, null)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.hs_beacon_AvatarView, defStyleAttr,
            0
        )

        borderColor =
            typedArray.getColor(R.styleable.hs_beacon_AvatarView_hs_beacon_border_color, defaultBorderColor)
        borderWidth =
            typedArray.getDimensionPixelSize(
                R.styleable.hs_beacon_AvatarView_hs_beacon_border_width,
                defaultBorderWidth
            )
        // The size is read as pixels, so the default of 15 means 15 px; onFinishInflate applies it
        // with COMPLEX_UNIT_PX so it is not scaled again.
        initialsTextSize = typedArray.getDimensionPixelSize(
            R.styleable.hs_beacon_AvatarView_hs_beacon_initials_text_size,
            defaultInitialsTextSize
        )
        typedArray.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        View.inflate(context, R.layout.hs_beacon_view_avatar, this)

        profileImageView.apply {
            setBorderColor(borderColor)
            setBorderWidth(borderWidth)
        }

        initialsTextView.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, initialsTextSize.toFloat())
        }
    }

    fun setImageUrl(url: String?) {
        // A blank or null url hides the view, and a failed load also hides it, with no fallback to
        // initials.
        if (url.isNullOrBlank().not()) {
            loadProfileImage(url!!) {
                hide()
            }
        } else {
            hide()
        }
    }

    fun setInitialsAndImage(initials: String, url: String?) {
        // With a url, initials appear only if the load fails; without one, blank initials hide the
        // view.
        if (url.isNullOrBlank().not()) {
            loadProfileImage(url!!) {
                setInitials(initials)
            }
        } else {
            if (initials.isNotBlank()) {
                setInitials(initials)
            } else {
                hide()
            }
        }
    }

    private fun loadProfileImage(
        url: String,
        onFailure: () -> Unit
    ) {
        // Initials are hidden before the request starts; setInitialsAndImage restores them through
        // onFailure if the load fails.
        initialsTextView.hide()
        profileImageView.loadImage(url, AvatarImageTarget(this, onFailure, profileImageView))
    }

    fun setInitials(initials: String) {
        initialsTextView.show()
        initialsTextView.text = initials
        initialsTextView.setTextColor(colours.getPrimaryTextColor())
        // Fills the placeholder with the primary colour and sets it as the image, so the initials
        // are drawn over a solid circle.
        placeholderBitmap.eraseColor(colours.getPrimaryColor())
        profileImageView.setImageBitmap(placeholderBitmap)
    }
}
