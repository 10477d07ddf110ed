/*
 * Share request response: contents, buttons, price, social counts and a type string.
 */
package com.quavolio.story24

data class ShareDTO(
    val type: String,
    val contents: List<ContentDTO>,         //	컨텐츠
    val buttons: List<ButtonsDTO>,          //	버튼
    val price: PriceDTO,                    //	가격
    val social: SocialDTO,                  //	소셜정보
)
