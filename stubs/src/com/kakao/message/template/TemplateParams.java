/*
 * Stand-in for the Kakao link SDK's template base class, which the registry does not serve. A
 * template the app builds (FeedTemplate) is sent as one of these through KakaoLinkService.
 */
package com.kakao.message.template;

public abstract class TemplateParams {
}
