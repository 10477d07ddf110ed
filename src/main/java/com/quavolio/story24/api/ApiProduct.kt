/*
 * Calls product and notification endpoints and wraps their replies. InsertProduct and GetStatus
 * post data to JSON endpoints named in Constants and fill a JsonMsg through CreateObject.
 * SaveUploadFile posts a source and picks one field of a caret-delimited text reply. NotiUsedSet
 * and NotiUsedUnSet send member and notice codes as a GET query and parse the XML reply with
 * ApiCommon.createMsgReturn.
 */
package com.quavolio.story24.api

import android.util.Log
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.data.DataCommonType
import org.json.JSONObject
import org.w3c.dom.Document

object ApiProduct {
    fun InsertProduct(postData: String, cookie: String): DataCommonType.JsonMsg? {
        val requestUrl = Constants.URL_INSERT_PRODUCT
        Log.i(Constants.LOGTAG, "insertProduct : " + requestUrl)
        // json may be null on a failed request. Any exception CreateObject throws on it is caught
        // below and turns the result into null.
        val json: JSONObject? = ApiXmlHelper.getJSONObject(requestUrl, cookie, postData)
        val msg = DataCommonType.JsonMsg()
        try {
            msg.CreateObject(json)
            return msg
        } catch (e: Exception) {
            Log.e(Constants.LOGTAG, e.toString())
            return null
        }
    }

    fun SaveUploadFile(src: String): String? {
        val url = Constants.URL_SAVE_UPLOAD_FILE
        Log.i(Constants.LOGTAG, "SaveUploadFile : " + url)
        val text = ApiXmlHelper.SaveUploadFile(url, src)
        Log.i(Constants.LOGTAG, "return : " + text)

        try {
            // Response is '^'-separated; the second field is the result
            val strList = Regex("\\^").split(text, 0).dropLastWhile { it.isEmpty() }

            // For "OK^file.jpg^" the split gives ["OK", "file.jpg", ""]. The trailing empty field
            // is dropped and "file.jpg" is returned. A reply with fewer than two fields throws
            // here, and the catch leads to null.
            return strList[1]
        } catch (e: Exception) {
            Log.e(Constants.LOGTAG, e.message)
        }
        return null
    }

    fun GetStatus(postData: String): DataCommonType.JsonMsg? {
        val requestUrl = Constants.URL_GET_GOODS_STATUS
        Log.i(Constants.LOGTAG, "GetStatus : $requestUrl")
        // Unlike InsertProduct, no cookie is sent with this request.
        val json: JSONObject? = ApiXmlHelper.getJSONObject(requestUrl, null, postData)
        val msg = DataCommonType.JsonMsg()
        try {
            msg.CreateObject(json)
            return msg
        } catch (e: Exception) {
            Log.e(Constants.LOGTAG, e.message)
            return null
        }
    }

    fun NotiUsedUnSet(memno: String, noticode: String): DataCommonType.MsgReturn? {
        val requestUrl = ApiConstants.URL_NOTI_USED_UNSET + "?memno=" + memno + "&noticode=" + noticode
        Log.i(Constants.LOGTAG, "NotiUsedUnSet : $requestUrl")
        val document: Document? = ApiXmlHelper.getDocument(requestUrl)
        // Null only when no document came back; otherwise a MsgReturn, possibly empty.
        return ApiCommon.createMsgReturn(document)
    }

    fun NotiUsedSet(memno: String, noticode: String): DataCommonType.MsgReturn? {
        val requestUrl = ApiConstants.URL_NOTI_USED_SET + "?memno=" + memno + "&noticode=" + noticode
        Log.i(Constants.LOGTAG, "NotiUsedSet : $requestUrl")
        val document: Document? = ApiXmlHelper.getDocument(requestUrl)
        return ApiCommon.createMsgReturn(document)
    }

}
