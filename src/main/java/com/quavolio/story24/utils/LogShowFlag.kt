/*
 * Enumerates two log display options: ALL and DUMMY.
 */
package com.quavolio.story24.utils

enum class LogShowFlag {
    ALL,
    DUMMY
}
