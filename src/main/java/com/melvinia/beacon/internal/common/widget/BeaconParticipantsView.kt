/*
 * Shows up to five participant avatars from a child layout that onFinishInflate adds to this row.
 * The avatar views are looked up lazily, so setParticipants must only run after inflation has
 * finished.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.model.BeaconConversationParticipant
import com.melvinia.beacon.ui.R

internal class BeaconParticipantsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Resolved on first access and then cached, so the first access must come after the child
     * layout is inflated.
     */
    private val avatarFive by lazy { findViewById<BeaconAvatarView>(R.id.previous_message_participant_five) }
    private val avatarFour by lazy { findViewById<BeaconAvatarView>(R.id.previous_message_participant_four) }
    private val avatarThree by lazy { findViewById<BeaconAvatarView>(R.id.previous_message_participant_three) }
    private val avatarTwo by lazy { findViewById<BeaconAvatarView>(R.id.previous_message_participant_two) }
    private val avatarOne by lazy { findViewById<BeaconAvatarView>(R.id.previous_message_participant_one) }

    override fun onFinishInflate() {
        super.onFinishInflate()
        View.inflate(context, R.layout.hs_beacon_view_participants, this)
    }

    fun setParticipants(agents: List<BeaconConversationParticipant>) {
        // Slots fill from avatarFive down to avatarOne. With three agents, Five, Four and Three
        // show agents 0, 1 and 2, and Two and One are hidden. Agents past the fifth are ignored,
        // and an empty list hides every slot.
        listOf(avatarFive, avatarFour, avatarThree, avatarTwo, avatarOne)
                .forEachIndexed { index, view ->
                    if (index < agents.size) {
                        val agent = agents[index]
                        view.visibility = VISIBLE
                        view.setInitialsAndImage(
                                initials = agent.initials,
                                url = agent.image
                        )
                    } else {
                        view.hide()
                    }
                }
    }
}
