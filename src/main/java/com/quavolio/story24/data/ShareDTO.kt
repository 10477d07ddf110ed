/*
 * An immutable share payload holding only a title, which is empty by default.
 */
package com.quavolio.story24.data

data class ShareDTO(
    val title: String = ""
)
