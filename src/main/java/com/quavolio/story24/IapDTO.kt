/*
 * Holds the product list returned by the in-app purchase data request.
 */
package com.quavolio.story24

data class IapDTO(
    val data: List<IapDataDTO>,
)
