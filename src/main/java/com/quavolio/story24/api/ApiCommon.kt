/*
 * Builds reply objects and a version check on top of ApiXmlHelper's HTTP calls. createMsgReturn
 * turns the children of a fetched XML document's root element into a MsgReturn through a name map.
 * SetAppInstallation passes its XML reply through createMsgReturn. IsNewVersion compares the
 * string fetched by GetLatestVersion with the installed versionName. GetLatestVersion and
 * SetAppInstallation log exceptions and return null.
 */
package com.quavolio.story24.api

import android.content.Context
import android.content.pm.PackageInfo
import android.util.Log
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.data.DataCommonType
import org.w3c.dom.Document

object ApiCommon {
    fun createMsgReturn(docXml: Document?): DataCommonType.MsgReturn? {
        if (docXml == null) return null
        val root = docXml.documentElement
        val mr = DataCommonType.MsgReturn()
        val rlist = root.childNodes
        val map = ApiXmlHelper.nodeListToMap(rlist)
        // A null map still yields an empty MsgReturn, so this method returns null only when there
        // is no document.
        if (map != null) {
            mr.loadFromMap(map)
            return mr
        }
        return mr
    }

    fun GetLatestVersion(context: Context): String? {
        try {
            // The app's package name is sent as the id parameter, and the reply body is taken as a
            // plain version string.
            val requestUrl = ApiConstants.URL_APP_VERSION + "?id=" + context.getPackageName()
            Log.i(Constants.LOGTAG, "GetAppversion : $requestUrl")
            return ApiXmlHelper.getHtml(requestUrl)
        } catch (e: Exception) {
            Log.e(Constants.LOGTAG, e.toString())
            return null
        }
    }

    fun IsNewVersion(context: Context): Boolean {
        val gotver: String? = GetLatestVersion(context)
        // A failed fetch gives null, which counts as not newer.
        if (gotver != null) {
            val pi: PackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
            val curver: String = pi.versionName
            // Compared part by part as numbers, an unreadable part as 0: "1.10" is newer than
            // "1.9", and an empty reply never counts as newer.
            val got = gotver.split(".").map { it.trim().toIntOrNull() ?: 0 }
            val cur = curver.split(".").map { it.trim().toIntOrNull() ?: 0 }
            // Missing parts count as 0. Comparing "2.0" with "1.9.5" stops at the first part (2-1
            // > 0, so newer). Comparing "1.2" with "1.2.0" finds no difference and falls through
            // to false.
            for (i in 0 until maxOf(got.size, cur.size)) {
                val diff = got.getOrElse(i) { 0 } - cur.getOrElse(i) { 0 }
                if (diff != 0) return diff > 0
            }
        }
        return false
    }

    fun SetAppInstallation(memNo: String, appver: String): DataCommonType.MsgReturn? {
        try {
            val requestUrl = ApiConstants.URL_SET_APP_INSTALLATION + "?memno=" + memNo + "&apppid=" + Constants.PID + "&appver=" + appver
            Log.i(Constants.LOGTAG, "set app installation url : " + requestUrl)
            return createMsgReturn(ApiXmlHelper.getDocument(requestUrl))
        } catch (e: Exception) {
            Log.e(Constants.LOGTAG, e.message)
            return null
        }
    }
}
