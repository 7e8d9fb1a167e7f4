/*
 * Per-site JavaScript that hides page elements by injecting CSS rules. url names the site the
 * snippet belongs to, and js is the complete script to evaluate.
 */
package com.selvolio.android.util.web_apps

enum class HtmlPageModifier(val url: String, private val jsBase: String) {
    SoundCloud("soundcloud.com", """
        addStyleString('.footer.show { display: none }');
        addStyleString('#content { padding-top: 40px }');
        addStyleString('.app__upsell { display: none }');
        addStyleString('.cookieBanner { display: none }');
    """.trimIndent()),
    Twitch("twitch.tv", """
        addStyleString('.open-in-app { display: none }');
        addStyleString('#branch-banner-iframe { display: none }');
    """.trimIndent()),
    Reddit("reddit.com", """
        addStyleString('.TopButton { display: none }');
        addStyleString('.XPromoPopup__content  { display: none }');
        addStyleString('.XPromoPopup__overlay  { display: none }');
        addStyleString('.XPromoPill__container  { display: none }');
        addStyleString('.XPromoAdFeed  { display: none }');
    """.trimIndent());

    /**
     * Defines addStyleString ahead of the site rules so their calls resolve. Each call appends a
     * new style element to document.body, so the body must already exist when the script runs.
     */
    val js = """
        function addStyleString(str) {
            var node = document.createElement('style');
            node.innerHTML = str;
            document.body.appendChild(node);
        }
        $jsBase
    """.trimIndent()
}
