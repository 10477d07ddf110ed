package com.quavolio.story24

/**
 * One content entry in ShareDTO.contents, read from the Share response.
 */
data class ContentDTO(
    val title: String,                  //	제목
    val description: String,            //	설명
    val imageUrl: String,               //	이미지 경로
    val link: String,                   //	이동 링크
)
