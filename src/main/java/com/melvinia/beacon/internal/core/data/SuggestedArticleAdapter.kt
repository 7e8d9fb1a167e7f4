/*
 * Moshi adapter pair that converts SuggestedArticle to and from one flat JSON shape holding id,
 * title and url; writing fills only the fields of the given form and leaves the rest null.
 */
package com.melvinia.beacon.internal.core.data

import com.melvinia.beacon.model.SuggestedArticle
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

internal class SuggestedArticleAdapter {
    @FromJson
    fun fromJson(
        json: SuggestedArticle.SuggestedArticleJson
    ): SuggestedArticle = when {
        // A missing or empty id picks the URL form, with a missing title or url read as empty; any
        // non-empty id picks the id form even if a title and url are present.
        json.id.isNullOrEmpty() -> SuggestedArticle.SuggestedArticleWithUrl(json.title.orEmpty(), json.url.orEmpty())
        else -> SuggestedArticle.SuggestedArticleWithId(json.id)
    }

    @ToJson
    @Suppress("TYPE_MISMATCH_WARNING")
    fun toJson(
        suggestedArticle: SuggestedArticle
    ): SuggestedArticle.SuggestedArticleJson = when (suggestedArticle) {
        is SuggestedArticle.SuggestedArticleWithUrl -> SuggestedArticle.SuggestedArticleJson(null, suggestedArticle.title, suggestedArticle.url)
        is SuggestedArticle.SuggestedArticleWithId -> SuggestedArticle.SuggestedArticleJson(suggestedArticle.id, null, null)
        else -> throw RuntimeException("Not support data type")
    }
}
