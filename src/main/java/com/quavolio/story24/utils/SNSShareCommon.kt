/*
 * Turns a JSON share request into a post on one of three services. reqShareInfo reads the "type"
 * field and hands Kakao requests the whole JSON object at once. For Facebook and Twitter it first
 * pulls title, description, image and link from the first entry of the "contents" array, then
 * calls the matching builder. Twitter opens a tweet-intent URL inside PopWebActivity, Facebook
 * shows a feed ShareDialog, and Kakao sends a feed template with optional buttons through
 * KakaoLinkService. The stored context is used to start activities and show toasts, and for
 * Facebook it must be an Activity.
 */
package com.quavolio.story24.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.facebook.share.internal.ShareFeedContent
import com.facebook.share.widget.ShareDialog
import com.kakao.kakaolink.v2.KakaoLinkResponse
import com.kakao.kakaolink.v2.KakaoLinkService
import com.kakao.message.template.ButtonObject
import com.kakao.message.template.ContentObject
import com.kakao.message.template.FeedTemplate
import com.kakao.message.template.LinkObject
import com.kakao.network.ErrorResult
import com.kakao.network.callback.ResponseCallback
import com.quavolio.story24.activity.PopWebActivity
import com.quavolio.story24.const_.Constants
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

class SNSShareCommon(context: Context) {

    /**
     * Used to start PopWebActivity, cast to Activity for the Facebook dialog, and passed as the
     * context for the Kakao send call and the error Toast.
     */
    val mContext : Context = context;

    /**
     * The org.json calls throw JSONException if the input is not valid JSON or lacks "type". An
     * empty type, or a type that is none of Kakao, Facebook or Twitter, does nothing.
     */
    fun reqShareInfo(json: String){

        val obj = JSONObject(json);
        var type = obj.getString("type");

        if (type.length > 0) {
            var shareType = Constants.ShareType.getShareType(type);

            // Kakao gets the whole object because it also reads the optional "buttons" array,
            // which the Facebook and Twitter paths never look at.
            if (shareType == Constants.ShareType.KAKAO) { // 카카오일 경우 즉시 처리
                makeKakaoShareLink(obj);
                return
            } else {
                var strTitle: String? = null;
                var strContent: String? = null;
                var strLink : String? = null;
                var strImgURL : String? = null;

                var contents = obj.get("contents");

                // Only the first contents entry is read. If "contents" is not an array, all four
                // strings stay null and the checks below skip the share. getString throws if any
                // of the four keys is missing from that entry.
                if (contents is JSONArray) {
                    var json = contents.getJSONObject(0);

                    strTitle = json.getString("title");
                    strContent = json.getString("description");
                    strImgURL = json.getString("imageUrl");
                    strLink = json.getString("link");
                }

                if (shareType == Constants.ShareType.FaceBook) {
                    if (strTitle != null && strContent != null && strLink != null && strImgURL != null) {
                        makeFacebookShareLink(strTitle, strContent, strImgURL, strLink);
                    }
                } else if (shareType == Constants.ShareType.Twitter) {
                    // Twitter needs only the title and the link; the description and image are
                    // read but not used.
                    if (strTitle != null && strLink != null) {
                        makeTwitterLink(strTitle, strLink);
                    }
                }
            }
        }
    }


    /**
     * Title and link are placed into the query string exactly as received. The page opens inside
     * the app's PopWebActivity through its "redirectUrl" extra rather than in an external browser.
     */
    private fun makeTwitterLink(title : String, urlStr: String?) {
        // ----- 트위터 -----
        val intent = Intent(mContext, PopWebActivity::class.java);
        intent.putExtra("redirectUrl", "https://twitter.com/intent/tweet?text=${title}&url=${urlStr}");
        mContext.startActivity(intent);
    }

    private fun makeFacebookShareLink(title: String, content: String, imgUrl: String, url: String) {

        // 페이스북을 통한 링크 공유
        val feedContent = ShareFeedContent.Builder()
                                    .setLinkName(title)
                                    .setLinkDescription(content)
                                    .setLink(url)
                                    .setPicture(imgUrl)
                                    .build()

        // The cast throws ClassCastException if this class was built with a context that is not an
        // Activity.
        ShareDialog(mContext as Activity).show(feedContent, ShareDialog.Mode.FEED)
    }

    /**
     * Unlike the other paths, title, description and link are URL-decoded as UTF-8 before use,
     * while imageUrl is passed as received. Example: a title of "Hello%20World" appears on the
     * card as "Hello World".
     */
    private fun makeKakaoShareLink(jObj: JSONObject) {

        val contents = jObj.get("contents")

        if (contents is JSONArray) {

            val json = contents.getJSONObject(0)

            json?.let {
                val strTitle = it.getString("title")
                val strContent = it.getString("description")
                val strImgURL = it.getString("imageUrl")
                val strLink = it.getString("link")

                if (strTitle == null || strContent == null || strLink == null || strImgURL == null) {
                    return
                }

                var title = URLDecoder.decode(strTitle, "UTF-8");
                var content = URLDecoder.decode(strContent, "UTF-8");
                var link = URLDecoder.decode(strLink, "UTF-8");

                // The decoded link serves as the web URL, the mobile web URL and the Android
                // execution parameter "url=<link>", so opening the card in the app delivers the
                // link under the key url.
                var params = FeedTemplate.newBuilder(ContentObject.newBuilder(
                        title,
                        strImgURL,
                        LinkObject.newBuilder()
                                .setWebUrl(link)
                                .setMobileWebUrl(link)
                                .setAndroidExecutionParams("url=$link")
                                .build()
                )
                        .setDescrption(content)
                        .build());

                // Button
                var buttons = jObj.opt("buttons");
                // Buttons are optional: opt gives null for a missing key, which fails the
                // is-check. Each entry must hold title and link strings, and both are decoded and
                // linked the same way as the card.
                if (buttons is JSONArray) {
                    buttons.forEachJSONObject {
                        var title_ = it.getString("title");
                        var link_ = it.getString("link");

                        var title = URLDecoder.decode(title_, "UTF-8");
                        var link = URLDecoder.decode(link_, "UTF-8");

                        if (title != null && link != null) {
                            params.addButton(ButtonObject(title, LinkObject.newBuilder()
                                    .setWebUrl(link)
                                    .setMobileWebUrl(link)
                                    .setAndroidExecutionParams("url=$link")
                                    .build()));
                        }
                    }
                }

                val kakaoParams = params.build();
                 // A successful send is only logged. On failure the error code and message are
                 // printed and also shown to the user in a long Toast.
                 KakaoLinkService.getInstance().sendDefault(mContext, kakaoParams, object :ResponseCallback<KakaoLinkResponse>(){
                    override fun onSuccess(result: KakaoLinkResponse?) {
                        if (result != null) {
                            Log.d("MainActivity","KakaoLinkService succ ${result.warningMsg} // ${result.argumentMsg}");
                        }
                    }

                    override fun onFailure(errorResult: ErrorResult?) {
                        if (errorResult != null) {
                            println("KakaoLinkService err ${errorResult.errorMessage} // ${errorResult.errorCode} // ${errorResult.exception}");
                            Toast.makeText(mContext, "KakaoLinkService err  ${errorResult.errorCode} //${errorResult.errorMessage}", Toast.LENGTH_LONG).show();
                        }
                    }
                 })
            }
        }
    }


    /**
     * A member extension, so it can be called only inside this class. getJSONObject throws if an
     * element is not an object, which stops the loop at that element.
     */
    public fun JSONArray.forEachJSONObject(action: (JSONObject) -> Unit) {

        for (index in 0 until length()) {
            action(getJSONObject(index));
        }
    }

}
