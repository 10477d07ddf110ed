/*
 * Stand-in for the Kakao link SDK's sending service, which the registry does not serve. It plays the
 * service in-process: sendDefault refuses before KakaoSdk.init (401) and a feed template without its
 * title, image URL or link (400); otherwise it keeps the template as the last one sent (read back
 * with getLastTemplate()) and answers a KakaoLinkResponse whose warningMsg lists each URL of the
 * template that is not an http(s) URL. The callback is answered on the main thread.
 */
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.message.template.TemplateParams;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.sdk.common.KakaoSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class KakaoLinkService {
    private static final KakaoLinkService instance = new KakaoLinkService();

    private volatile TemplateParams lastTemplate;

    public static KakaoLinkService getInstance() {
        return instance;
    }

    /** The last template accepted by sendDefault, or null when none was. */
    public TemplateParams getLastTemplate() {
        return lastTemplate;
    }

    public void sendDefault(Context context, TemplateParams params, final ResponseCallback<KakaoLinkResponse> callback) {
        if (!KakaoSdk.INSTANCE.isInitialized()) {
            fail(callback, 401, "KakaoSdk.init was not called", new IllegalStateException("no app key"));
            return;
        }
        String missing = missingPart(params);
        if (missing != null) {
            fail(callback, 400, "template has no " + missing, new IllegalArgumentException(missing));
            return;
        }
        lastTemplate = params;
        final KakaoLinkResponse response;
        try {
            response = new KakaoLinkResponse(warnings((FeedTemplate) params), new JSONObject());
        } catch (JSONException e) {
            fail(callback, 500, e.getMessage(), e);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        });
    }

    private static String missingPart(TemplateParams params) {
        if (!(params instanceof FeedTemplate)) return "feed content";
        ContentObject content = ((FeedTemplate) params).getContent();
        if (content == null) return "content";
        if (isEmpty(content.getTitle())) return "title";
        if (isEmpty(content.getImageUrl())) return "image URL";
        LinkObject link = content.getLink();
        if (link == null || (isEmpty(link.getWebUrl()) && isEmpty(link.getMobileWebUrl())
                && isEmpty(link.getAndroidExecutionParams()))) return "link";
        return null;
    }

    private static JSONObject warnings(FeedTemplate template) throws JSONException {
        JSONObject warnings = new JSONObject();
        ContentObject content = template.getContent();
        checkUrl(warnings, "content.imageUrl", content.getImageUrl());
        checkLink(warnings, "content.link", content.getLink());
        List<ButtonObject> buttons = template.getButtons();
        for (int i = 0; i < buttons.size(); i++) {
            checkLink(warnings, "buttons[" + i + "].link", buttons.get(i).getLink());
        }
        return warnings;
    }

    private static void checkLink(JSONObject warnings, String name, LinkObject link) throws JSONException {
        if (link == null) return;
        checkUrl(warnings, name + ".webUrl", link.getWebUrl());
        checkUrl(warnings, name + ".mobileWebUrl", link.getMobileWebUrl());
    }

    private static void checkUrl(JSONObject warnings, String name, String url) throws JSONException {
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
            warnings.put(name, "not an http(s) URL: " + url);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void fail(final ResponseCallback<KakaoLinkResponse> callback, int code, String message, Exception e) {
        final ErrorResult result = new ErrorResult(code, message, e);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(result);
            }
        });
    }
}
