/*
 * Immutable value pairing a redirect URL with its scheme string.
 */
package com.quavolio.story24.utils

data class TabSchemeInfo(val redirectUrl: String, val scheme: String)
