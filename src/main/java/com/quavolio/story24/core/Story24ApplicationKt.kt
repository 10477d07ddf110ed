@file:JvmName("Story24ApplicationKt")

package com.quavolio.story24.core

// ----------------------------------------------------------------------------
//  액티비티 스택 위치
// ----------------------------------------------------------------------------
var isMainActivity: Boolean = false

/**
 * Process-wide mutable state shared by all activities; it starts at zero.
 */
var activityStackPos = 0
