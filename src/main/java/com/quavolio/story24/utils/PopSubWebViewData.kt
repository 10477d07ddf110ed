package com.quavolio.story24.utils

/**
 *
 * 팝업의 서브 웹뷰의 NavBtn 영역과 닫는 유형을 오픈 합니다...
 *
 * redirectUrl: 리디렉션 Url
 * closeAction: 서브 웹뷰 닫기 시 메인 웹뷰 이벤트 처리
 * showNavBtn: 서브 관련 값 세팅 및 네비게이션 바 노출 여부
 * isTabBar: 탭바 여부
 */
data class PopSubWebViewData(val redirectUrl : String, val closeAction : String, val showNavBtn : String, val isTabBar : Boolean)
