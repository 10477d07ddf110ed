/*
 * Picks the base URL and URL prefix for the live, stage or dev server from Constants; both
 * properties are computed on each read, not stored.
 */
package com.quavolio.story24.activity

import com.quavolio.story24.const_.Constants

enum class ServerState {
    Live,
    Stage,
    Dev;

    val baseUrl: String
        get() = when (this) {
            Live -> Constants.URL_LIVE
            Stage -> Constants.URL_STAGE
            Dev -> Constants.URL_DEV
        }
    val baseUrlPrefix: String
        get() = when (this) {
            Live -> Constants.URL_LIVE_PREFIX
            Stage -> Constants.URL_STAGE_PREFIX
            Dev -> Constants.URL_DEV_PREFIX
        }
}
