/*
 * Turns string resource ids into text through the given Context's resources. Only searchHint and
 * noResultsTitle consult the config labels: label looks up the key and falls back to the resource
 * when the label is missing or blank. labels starts as the datastore's config labels and is
 * replaced wholesale by updateLabels, so a later config can change those two texts without
 * rebuilding the resolver. The texts that take a value pass it to getString as a format argument.
 */
package com.melvinia.beacon.internal.common

import android.content.Context
import androidx.annotation.StringRes
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.ui.R

/**
 * The texts the screens show: the SDK's own strings, where the beacon's config gives no label of
 * its own (its labels: searchLabel, noResultsLabel).
 */
class BeaconStringResolver internal constructor(
    private val context: Context,
    datastore: BeaconDatastore
) {
    /**
     * Read once at construction; after that the datastore is not consulted again, and only
     * updateLabels changes this value.
     */
    private var labels: Map<String, String> = datastore.config.labels

    /**
     * A getter, so the string is looked up on every read rather than stored.
     */
    val errorMessage: String
        get() = text(R.string.hs_beacon_error_message)

    /**
     * Replaces rather than merges: a key missing from the new map falls back to the resource even
     * if the old map had it.
     */
    fun updateLabels(labels: Map<String, String>) {
        this.labels = labels
    }

    fun getTitle() = text(R.string.hs_beacon_title)
    fun suggestionsTitle() = text(R.string.hs_beacon_suggestions_title)
    fun suggestionsHeader() = text(R.string.hs_beacon_suggestions_header)
    fun searchTitle() = text(R.string.hs_beacon_search_title)
    fun searchHint() = label("searchLabel", R.string.hs_beacon_search_hint)
    fun getInTouch() = text(R.string.hs_beacon_get_in_touch)
    fun previousMessages() = text(R.string.hs_beacon_previous_messages)
    fun messageSentConfirmation() = text(R.string.hs_beacon_message_sent_confirmation)
    fun noResultsTitle() = label("noResultsLabel", R.string.hs_beacon_no_results_title)
    fun noResultsBody() = text(R.string.hs_beacon_no_results_body)
    fun sendMessagePrompt() = text(R.string.hs_beacon_send_message_prompt)
    fun sendMessageAction() = text(R.string.hs_beacon_send_message_action)
    fun loadMoreError() = text(R.string.hs_beacon_error_loading_more)
    fun articleLoadError() = text(R.string.hs_beacon_article_load_error)
    fun articleLoadErrorMessage() = text(R.string.hs_beacon_article_load_error_message)
    fun articleNotFoundMessage() = text(R.string.hs_beacon_article_not_found)
    fun relatedArticles() = text(R.string.hs_beacon_related_articles)
    fun getPrefix() = text(R.string.hs_beacon_sent_prefix)
    fun getSuffix() = text(R.string.hs_beacon_sent_suffix)
    fun popupFieldHint() = text(R.string.hs_beacon_popup_field_hint)
    /**
     * name is inserted through getString's format arguments.
     */
    fun requiredFieldHint(name: String) = context.getString(R.string.hs_beacon_required_field_hint, name)
    fun requiredFieldError() = text(R.string.hs_beacon_required_field_error)
    fun clearLabel() = text(R.string.hs_beacon_clear_label)
    fun dropdownNoneLabel() = text(R.string.hs_beacon_dropdown_none_label)

    fun conversationsTitle() = text(R.string.hs_beacon_conversations_title)
    fun messageTitle() = text(R.string.hs_beacon_message_title)
    fun messageHeader() = text(R.string.hs_beacon_message_header)
    fun messageSubtitle() = text(R.string.hs_beacon_message_subtitle)
    fun messageSentTitle() = text(R.string.hs_beacon_message_sent_title)
    fun messageSentDescription() = text(R.string.hs_beacon_message_sent_description)
    fun messageSentFollowUp() = text(R.string.hs_beacon_message_sent_follow_up)
    fun attachmentError() = text(R.string.hs_beacon_attachment_error)
    fun attachmentErrorMessage() = text(R.string.hs_beacon_attachment_error_message)
    /**
     * attachmentId fills the resource's format argument.
     */
    fun uploadErrorMessage(attachmentId: String) = context.getString(R.string.hs_beacon_upload_error, attachmentId)
    fun noConversationsTitle() = text(R.string.hs_beacon_no_conversations_title)
    fun noConversationsMessage() = text(R.string.hs_beacon_no_conversations_message)
    fun greeting() = text(R.string.hs_beacon_greeting)
    fun teamName() = text(R.string.hs_beacon_team_name)
    fun lastUpdatedText() = text(R.string.hs_beacon_last_updated)
    fun selfLabel() = text(R.string.hs_beacon_self_label)
    fun justNow() = text(R.string.hs_beacon_just_now)
    fun conversationReply() = text(R.string.hs_beacon_conversation_reply)
    fun conversationContinueWriting() = text(R.string.hs_beacon_conversation_continue_writing)
    fun toastMessageSuccess() = text(R.string.hs_beacon_reply_sent)
    /**
     * Uses the same resource as loadMoreError.
     */
    fun moreConversationsError() = text(R.string.hs_beacon_error_loading_more)
    fun attachmentViewDownloading(filename: String) = context.getString(R.string.hs_beacon_attachment_downloading, filename)
    fun attachmentViewCantOpen() = text(R.string.hs_beacon_attachment_cant_open)
    fun attachmentViewError() = text(R.string.hs_beacon_attachment_open_error)
    /**
     * count is passed to getString as a format argument rather than as a plural quantity, so the
     * resource text stays the same for one and for many.
     */
    fun attachmentsTitle(count: Int) = context.getString(R.string.hs_beacon_attachments_title, count)
    fun replyMessageHint() = text(R.string.hs_beacon_reply_hint)
    fun replyHeading() = text(R.string.hs_beacon_reply_heading)
    fun replyMessageError() = text(R.string.hs_beacon_reply_error)
    fun submitLabel() = text(R.string.hs_beacon_submit)
    fun emailHint() = text(R.string.hs_beacon_email_hint)
    fun promptTitle() = text(R.string.hs_beacon_email_prompt_title)
    fun emailMissingError() = text(R.string.hs_beacon_email_missing)
    fun emailInvalidError() = text(R.string.hs_beacon_email_invalid)

    private fun text(@StringRes id: Int) = context.getString(id)

    /**
     * Example: if labels maps searchLabel to "Find answers", searchHint returns that text; if the
     * entry is a single space, it counts as blank and the search hint resource is used.
     */
    private fun label(key: String, @StringRes default: Int) =
        labels[key]?.takeIf { it.isNotBlank() } ?: text(default)
}
