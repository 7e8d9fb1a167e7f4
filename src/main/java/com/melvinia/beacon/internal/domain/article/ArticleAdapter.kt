/*
 * Keeps open articles in an ArrayAdapter used as a stack. addArticle pushes at position 0,
 * removeArticle drops any position, and getView binds one card. Clicks go back through the
 * constructor callbacks: close reports the card's position, while body links and related rows
 * report article ids.
 */
package com.melvinia.beacon.internal.domain.article

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.ui.R

/**
 * The stack of open articles, newest at position 0, each shown as a card: a header in the beacon's
 * colour with the title and a close button, the article, and its related articles.
 */
internal class ArticleAdapter(
    context: Context,
    private val onRemoveArticle: (Int) -> Unit,
    private val onOpenLinkedArticle: (String) -> Unit,
    private val onLoadArticle: (String) -> Unit,
    private val stringResolver: BeaconStringResolver,
    private val colours: BeaconColours
) : ArrayAdapter<BeaconArticle>(context, 0) {

    fun addArticle(article: BeaconArticle) = insert(article, 0)

    /**
     * Throws on an empty stack.
     */
    fun currentArticle(): BeaconArticle = getItem(0)!!

    fun removeArticle(position: Int) = remove(getItem(position))

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A card passed in is rebound in place instead of being inflated again, so every field
        // below is set on each call.
        val card = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.hs_beacon_view_article_card, parent, false)
        val article = getItem(position)!!

        card.findViewById<View>(R.id.article_card_header).setBackgroundColor(colours.getPrimaryColor())
        card.findViewById<TextView>(R.id.article_card_title).apply {
            text = article.name
            setTextColor(colours.getPrimaryTextColor())
        }
        // Captures the position of this binding; the next rebind replaces the listener with the
        // new one.
        card.findViewById<View>(R.id.article_card_close).setOnClickListener { onRemoveArticle(position) }
        card.findViewById<BeaconArticleWebView>(R.id.article_card_web_view)
            .loadArticle(article, onOpenLinkedArticle) {}

        val related = card.findViewById<LinearLayout>(R.id.article_card_related)
        // The card may be reused, so related rows from its previous article are cleared first.
        related.removeAllViews()
        if (article.related.isNotEmpty()) {
            related.addView(TextView(context).apply { text = stringResolver.relatedArticles() })
            article.related.forEach { relatedArticle ->
                val row = LayoutInflater.from(context)
                    .inflate(R.layout.hs_beacon_view_related_article, related, false) as TextView
                row.text = relatedArticle.name
                // Related rows load the article by id; links inside the body go through
                // onOpenLinkedArticle instead.
                row.setOnClickListener { onLoadArticle(relatedArticle.id) }
                related.addView(row)
            }
        }
        return card
    }
}
