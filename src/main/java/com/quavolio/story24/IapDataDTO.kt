/*
 * One product entry: its ID and its price as an integer.
 */
package com.quavolio.story24

data class IapDataDTO(
    val id: String,                     //	상품ID
    val price: Int,                     //	가격
)
