/*
 * Shows each message of a conversation thread as a list row built from one layout, which also
 * serves as the row's item type. The adapter gives every new ThreadViewHolder the conversation id,
 * the attachment callback and the string resolver. bind then fills the author header, sent label,
 * relative date, body and one tappable row per attachment. Attachment taps go straight to the
 * callback with the attachment and conversation id.
 */
package com.melvinia.beacon.internal.domain.conversation

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.common.scroll.PaginatedAdapter
import com.melvinia.beacon.internal.common.widget.BeaconAvatarView
import com.melvinia.beacon.internal.extensions.formatTextAsHtmlWithImages
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.relativeTime
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconAttachment
import com.melvinia.beacon.internal.model.BeaconThreadAuthor
import com.melvinia.beacon.internal.model.BeaconThreadUI
import com.melvinia.beacon.ui.R

/**
 * Passes a no-op lambda, true and the colours up to PaginatedAdapter; the callback and resolver
 * are kept only to hand to each new view holder.
 */
internal class ConversationThreadDelegate(
    private val conversationId: String,
    private val attachmentClick: (BeaconAttachment, String) -> Unit,
    beaconColours: BeaconColours,
    private val stringResolver: BeaconStringResolver
) : PaginatedAdapter<BeaconThreadUI>({}, true, beaconColours) {

  // The same layout id is returned as the item type and inflated in createItemViewHolder, so
  // changing it changes both.
  override fun getItemType() = R.layout.hs_beacon_view_conversation_item

  override fun createItemViewHolder(parent: ViewGroup): PaginatedAdapter.BindingViewHolder<BeaconThreadUI> {
    val view = LayoutInflater.from(parent.context).inflate(getItemType(), parent, false)
    return ThreadViewHolder(
        view,
        attachmentClick,
        conversationId,
        stringResolver
    )
  }

  internal class ThreadViewHolder(
      view: View,
      private val attachmentClick: (BeaconAttachment, String) -> Unit,
      private val conversationId: String,
      private val stringResolver: BeaconStringResolver
  ) : PaginatedAdapter.BindingViewHolder<BeaconThreadUI>(view) {

    private val rootView = view
    private val ownerImage: BeaconAvatarView = rootView.findViewById(R.id.conversation_owner_image)
    private val ownerLabel: TextView = rootView.findViewById(R.id.conversation_owner_label)
    private val messageSentLabel: TextView = rootView.findViewById(R.id.conversation_thread_sent)
    private val threadDate: TextView = rootView.findViewById(R.id.conversation_thread_date)
    private val threadBody: TextView = rootView.findViewById(R.id.conversation_thread_body)

    private val attachmentsContainer: LinearLayout = rootView.findViewById(R.id.conversation_attachments)

    /**
     * Every bind sets the visibility of each header view, the body and the attachment container,
     * since a recycled holder still carries the state of the row it showed before.
     */
    override fun bind(
        thread: BeaconThreadUI,
        itemClick: (BeaconThreadUI) -> Unit
    ) {
      val sentLabelText = SpannableStringBuilder("${stringResolver.getPrefix()} ${stringResolver.getSuffix()}")
      // Only the first prefix-length characters are bold, and the joining space and suffix stay
      // regular; with a four-character prefix the span covers indices 0 to 3.
      sentLabelText.setSpan(StyleSpan(Typeface.BOLD), 0, stringResolver.getPrefix().length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
      messageSentLabel.text = sentLabelText
      val threadAuthor = thread.author

      when (threadAuthor) {
        is BeaconThreadAuthor.Self -> {
          // Only a Self message at adapter position 0 shows the sent label, and later Self
          // messages hide it.
          val isFirstMessage = adapterPosition == 0

          ownerImage.hide()
          ownerLabel.text = stringResolver.selfLabel()
          ownerLabel.show()

          if (isFirstMessage) {
            messageSentLabel.show()
          } else {
            messageSentLabel.hide()
          }
        }
        is BeaconThreadAuthor.Customer -> {
          messageSentLabel.hide()

          // A null initials value becomes an empty string, while the image is passed as is.
          ownerImage.setInitialsAndImage(threadAuthor.initials.orEmpty(), threadAuthor.image)
          ownerImage.show()

          // With no full name the label is hidden, so a name from an earlier row is not left
          // showing.
          threadAuthor.fullName?.let {
            ownerLabel.text = it
            ownerLabel.show()
          } ?: run {
            ownerLabel.hide()
          }
        }
        is BeaconThreadAuthor.Unknown -> {
          messageSentLabel.hide()
          ownerImage.hide()
          ownerLabel.hide()
        }
      }

      // The date is computed at bind time, so it only changes when the row is bound again.
      val threadItemRelativeTime = thread.createdAt.relativeTime(stringResolver.justNow())
      threadDate.text = threadItemRelativeTime

      if (thread.body.isNotEmpty()) {
        // Text must be set first, because formatTextAsHtmlWithImages takes no argument and works
        // from what the view already holds.
        threadBody.text = thread.body
        threadBody.movementMethod = LinkMovementMethod.getInstance()
        threadBody.formatTextAsHtmlWithImages()
        threadBody.show()
      } else {
        threadBody.hide()
      }

      renderAttachments(thread.attachments, attachmentClick, conversationId)
    }

    private fun renderAttachments(
        attachments: List<BeaconAttachment>,
        attachmentClickHandler: (BeaconAttachment, String) -> Unit,
        conversationId: String
    ) {
      // Captured because, inside the nested apply blocks, this refers to the container or the
      // inflated row.
      val viewHolder = this

      attachmentsContainer.apply {
        // An empty list only hides the container, and its old children stay in it until a
        // non-empty bind clears them.
        if (attachments.isNotEmpty()) {
          removeAllViews()

          attachments.forEach { attachment ->
            LayoutInflater.from(rootView.context)
                .inflate(R.layout.hs_beacon_view_conversation_attachment, this, false)
                .apply {
                  // The attachment layout's root must be an AppCompatTextView, or this cast
                  // throws.
                  val textView = this as AppCompatTextView
                  textView.text = attachment.filename
                  this.setOnClickListener(
                      AttachmentClickListener(
                          attachment,
                          viewHolder,
                          attachments,
                          attachmentClickHandler,
                          conversationId
                      )
                  )
                }
                .also {
                  addView(it)
                }
          }

          show()
        } else {
          hide()
        }
      }
    }

    /**
     * Each attachment row gets its own listener, so a tap reports that row's attachment together
     * with the conversation id.
     */
    private class AttachmentClickListener(
        private val attachment: BeaconAttachment,
        private val holder: ThreadViewHolder,
        private val attachments: List<BeaconAttachment>,
        private val handler: (BeaconAttachment, String) -> Unit,
        private val conversationId: String
    ) : View.OnClickListener {

      override fun onClick(v: View?) {
        handler(attachment, conversationId)
      }
    }
  }

}
