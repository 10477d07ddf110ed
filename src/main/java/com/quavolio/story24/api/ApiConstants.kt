/*
 * Holds the shop API endpoint URLs. Values declared with get() are rebuilt from URL_PREFIX on each
 * read, so they follow the property. The preview and test prefixes and URL_GET_PREVIEW_PAGE are
 * plain strings computed once.
 */
package com.quavolio.story24.api

object ApiConstants {
    // The JVM system property story24.shopApiUrl, read at each use, points every endpoint below elsewhere.
    val URL_PREFIX: String get() = System.getProperty("story24.shopApiUrl", "http://api.shop.example/MobileAPI3")
    /**
     * Fixed, so the story24.shopApiUrl property does not move the preview endpoint.
     */
    val URL_PREFIX_PREVIEW: String = "http://api.shop.example/Preview"

    val URL_PREFIX_TEST = "http://api.shop.example/api_test"
    val URL_PRODUCT get() = URL_PREFIX + "/Product.svc"

    val URL_GET_NOTI_USED_LIST : String get() = URL_PRODUCT + "/GetNotiUsedList"
    val URL_NOTI_USED_SET : String get() = URL_PRODUCT + "/NotiUsedSet"
    val URL_NOTI_USED_UNSET : String get() = URL_PRODUCT + "/NotiUsedUnSet"
    val URL_SET_MOBILE_NOTIKEY : String get() = URL_PRODUCT + "/SetMobileNotikey"
    val URL_CLEAR_MOBILE_NOTIKEY : String get() = URL_PRODUCT + "/ClearMobileNotiKey"
    val URL_GET_PRODUCT_INFO_BY_ISBN : String get() = URL_PRODUCT + "/GetProductInfoByISBN"

    val URL_APP_VERSION get() = URL_PREFIX + "/GetAppVersion.aspx"

    /**
     * Ends with a slash, ready for a path segment to follow.
     */
    val URL_GET_PREVIEW_PAGE = URL_PREFIX_PREVIEW + "/xmlPreviewService.svc/previewpages/"
    val URL_MEMBER get() = URL_PREFIX + "/Member.svc"

    val URL_SET_APP_INSTALLATION : String get() = URL_MEMBER + "/SetAppInstallation"

}
