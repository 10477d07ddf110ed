/*
 * Regular and discounted prices, both kept as strings rather than numbers.
 */
package com.quavolio.story24

data class PriceDTO(
    val regularPrice: String,           //	정가
    val discountPrice: String,          //	판매가
)
