package com.quavolio.story24

/**
 * One button entry in ShareDTO.buttons, read from the Share response.
 */
data class ButtonsDTO(
    val title: String,                  //	버튼 제목
    val link: String,                   //	이동 링크
)
