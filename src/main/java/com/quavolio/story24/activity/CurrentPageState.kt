/*
 * Ties each page to an index and a path, finds a page by index or full URL, and builds its URL
 * from a shared prefix.
 */
package com.quavolio.story24.activity

import com.quavolio.story24.const_.Constants

enum class CurrentPageState(val index: Int) {
    Main(0),
    StoryOn(1),
    Hz(2),
    PenSalon(3),
    Locker(4);

    companion object {
        /**
         * Throws NoSuchElementException for indices outside 0 to 4.
         */
        fun getCurrentPage(idx: Int) : CurrentPageState = values().first { it.index == idx }
        fun getMatchedCurrentPage(url: String) =
            values().firstOrNull {
                it.baseUrl == url
            }
    }

    val urlPrefix: String get() =
        when(this) {
            Main -> "/story"
            StoryOn -> "/channel"
            Hz -> "/hertz"
            PenSalon -> "/pensalon/all"
            Locker -> "/locker"
        }

    val baseUrl: String get() = "${Constants.URL_BASE_PREFIX}$urlPrefix"

}
