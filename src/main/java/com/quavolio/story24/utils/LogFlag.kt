/*
 * Enumerates three log flags as constants: i, v and e.
 */
package com.quavolio.story24.utils

enum class LogFlag {
    i,
    v,
    e
}
