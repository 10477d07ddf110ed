/*
 * Event object carrying a single action string; equality compares that string.
 */
package com.quavolio.story24.activity

data class MainActionEvent(val action: String)
