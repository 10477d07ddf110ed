package com.quavolio.story24.utils

/**
 * 팝업의 서브 웹뷰의 NavBtn 영역을 세팅합니다...
 *
 * redirectUrl: 뒤로가기 처리
 * returnUrl: 닫기 버튼 이벤트 처리
 */
data class PopNavBtnInfo(val redirectUrl : String?, val returnUrl : String?)
