/*
 * Shows up to five agent avatars, or a tinted placeholder image when none of the given agents has
 * an image. The view inflates its layout into itself in onFinishInflate, so the lazily looked-up
 * child views only resolve once that has run. The colours come from the dependency scope and are
 * used only to tint the placeholder. showAgents skips a list equal to the last one it stored, and
 * it stores a list only when it shows avatars.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.melvinia.beacon.di.BeaconKoinAccess
import com.melvinia.beacon.di.injectFromScope
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.extensions.fadeIn
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.ui.R

class BeaconAgentsView : RelativeLayout, BeaconKoinAccess {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs,
        defStyleAttr
    )

    /**
     * Each lookup runs on first use, which must come after onFinishInflate has added the children.
     */
    private val avatarFive by lazy { findViewById<BeaconAvatarView>(R.id.previous_message_participant_five) }
    private val avatarFour by lazy { findViewById<BeaconAvatarView>(R.id.previous_message_participant_four) }
    private val avatarThree by lazy { findViewById<BeaconAvatarView>(R.id.previous_message_participant_three) }
    private val avatarTwo by lazy { findViewById<BeaconAvatarView>(R.id.previous_message_participant_two) }
    private val avatarOne by lazy { findViewById<BeaconAvatarView>(R.id.previous_message_participant_one) }
    private val placeholder by lazy { findViewById<ImageView>(R.id.previous_message_placeholder) }

    var agents: List<BeaconAgent> = emptyList()

    private val colours by injectFromScope<BeaconColours>()

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Attaches the child layout to this view; every findViewById above depends on this.
        View.inflate(context, R.layout.hs_beacon_view_agents, this)
    }

    fun showAgents(newAgents: List<BeaconAgent>) {
        newAgents.let {
            // An equal list is skipped, so repeating a call does not fade the avatars in again.
            if (this.agents != it) {
                // Without any agent image there is nothing to show but the placeholder
                val shouldShowPlaceholder = !it.any { agent -> agent.image != null }
                if (shouldShowPlaceholder) {
                    showPlaceholder()
                } else {
                    placeholder.hide()
                    // Stored only on this path, so a later call with the same image-less list runs
                    // the placeholder again.
                    agents = it

                    val views = listOf(
                        avatarOne,
                        avatarTwo,
                        avatarThree,
                        avatarFour,
                        avatarFive
                    )

                    // Agents past the fifth are ignored. When there are fewer than five, the spare
                    // avatars are left untouched.
                    for ((index, agent) in newAgents.withIndex()) {
                        if (index < views.size) {
                            views[index].apply {
                                fadeIn()
                                setImageUrl(agent.image)
                            }
                        }
                    }
                }
            }
        }
    }

    fun showPlaceholder() {
        // If the drawable can't be loaded, the placeholder is neither tinted nor shown.
        ContextCompat.getDrawable(context, R.drawable.hs_beacon_plane)?.let {
            // SRC_ATOP paints the primary colour over the drawable's opaque pixels and keeps its
            // transparent areas.
            it.setColorFilter(
                colours.getPrimaryColor(),
                PorterDuff.Mode.SRC_ATOP
            )
            placeholder.setImageDrawable(it)
            placeholder.fadeIn()
        }
    }
}
