/*
 * Groups a nullable close action and URLs with navigation and tab-bar visibility flags.
 */
package com.quavolio.story24.utils

data class CloseActionInfo(
    val afterAction: String?,
    val redirectUrl: String?,
    val returnUrl:String?,
    val showNavBtn:Boolean,
    val showTabBar:Boolean
)
