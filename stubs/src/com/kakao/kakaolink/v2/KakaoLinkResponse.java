/*
 * Stand-in for the Kakao link SDK's reply to a sent template, which the registry does not serve.
 * warningMsg names the template's values the service found questionable (see KakaoLinkService);
 * argumentMsg holds the template arguments, none for a default template.
 */
package com.kakao.kakaolink.v2;

import org.json.JSONObject;

public class KakaoLinkResponse {
    private final JSONObject warningMsg;
    private final JSONObject argumentMsg;

    public KakaoLinkResponse(JSONObject warningMsg, JSONObject argumentMsg) {
        this.warningMsg = warningMsg;
        this.argumentMsg = argumentMsg;
    }

    public JSONObject getWarningMsg() {
        return warningMsg;
    }

    public JSONObject getArgumentMsg() {
        return argumentMsg;
    }
}
