/*
 * Wraps an article's HTML body in a fixed document shell that links the bundled stylesheet. Before
 * wrapping, it rewrites protocol-relative image sources to https and points in-page anchor links
 * at the article's own URL.
 */
package com.melvinia.beacon.internal.domain.article

import com.melvinia.beacon.internal.core.model.BeaconArticle

internal class ArticleHtmlBuilder {

    /**
     * Example: with url "u", <a href="#s"> becomes <a href="u#s">. Only the double-quoted src="//
     * and <a href="# patterns are rewritten.
     */
    fun buildHtml(article: BeaconArticle) = "$htmlPrefix${
        article.text
            .replace("src=\"//", "src=\"https://")
            .replace("<a href=\"#", """<a href="${article.url}#""")
    }$htmlSuffix"

    companion object {
        private var htmlPrefix = """<!doctype html>
            <html>
            <head>
            <meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0'>
            <link rel='stylesheet' type='text/css' href='file:///android_res/raw/hs_beacon_article.css'>
            </head>
            <body>
                <div class="c-article-container">
                    <article id="fullArticle">
        """.trimIndent()

        private var htmlSuffix = """</article>
            </div>
            </body>
            </html>
        """.trimIndent()
    }
}
