package com.quavolio.story24

/**
 * Counts arrive as strings, so they must be parsed before comparing or summing.
 */
data class SocialDTO(
    val likeCnt: String,                //	좋아요 수
    val sharedCnt: String,              //	공유 수
    val commentCnt: String,             //	댓글 수
    val viewCnt: String,                //	조회 수
)
