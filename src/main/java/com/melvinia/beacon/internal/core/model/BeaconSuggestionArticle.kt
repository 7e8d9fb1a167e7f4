package com.melvinia.beacon.internal.core.model

/**
 * A suggested article; its id is what BeaconArticleActivity places in the launch intent.
 */
data class BeaconSuggestionArticle(val id: String, val name: String, val url: String, val text: String)
