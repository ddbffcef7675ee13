/*
 * matches needs the whole url to fit a pattern, so a url with extra path after authorize does not
 * match, while both http and https do.
 */
package app.web.helper

import java.util.regex.Pattern

/** Login pages besides the nid.naver.com login, signin, logout and redirect pages. */
object LoginUrlMatcher {

    // Naver's OAuth 2.0 sign-in page, with any subdomain in front.
    private val patterns = listOf(
        Pattern.compile("https?://([^/]*\\.)?nid\\.naver\\.com/oauth2\\.0/authorize(\\?.*)?")
    )

    fun matches(url: String): Boolean {
        return patterns.any { it.matcher(url).matches() }
    }
}
