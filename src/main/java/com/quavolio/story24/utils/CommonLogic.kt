/*
 * Holds app-wide session and settings logic in one shared CommonLogic object, plus top-level
 * helpers for connectivity checks and alert dialogs. init must run with a Context before any
 * preference, version or login call, since those read the lateinit context and the
 * SharedPreferences file named after the package. login decodes the cookie properties on a
 * background thread into the companion fields, which logout, getHeader and push registration then
 * read or reset. getHeader rebuilds one shared header map on each call from cookiesProperties and
 * the current activity count. The online checks gate WebView loads: when neither Wi-Fi nor mobile
 * data is up they show a retry or settings alert and return false.
 */
package com.quavolio.story24.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.webkit.WebView
import android.os.Handler
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.garvirio.crema.module.util.Utils
import com.quavolio.story24.R
import com.quavolio.story24.activity.MainActivity
import com.quavolio.story24.api.ApiCommon
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.const_.Constants.Companion.LOGTAG
import com.quavolio.story24.customUi.dialog.DialogNetworkNotAvailable
import com.quavolio.story24.push.PushManager
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Arrays
import java.util.Calendar
import java.util.HashMap
import java.util.Properties
import java.util.regex.Pattern

class CommonLogic {

    companion object {
        /**
         * Created eagerly when the companion loads, and getInstance returns this same object, so
         * init on it affects every caller.
         */
        @JvmField val instance = CommonLogic()
        fun getInstance(): CommonLogic = instance

        /**
         * Starts null, and getMemNo maps that to "0"; login sets it from cookie field 0 and logout
         * resets it to "0".
         */
        internal var memNo: String? = null
        internal var age = 0
        internal var memID: String? = ""
        internal var loginFlag = false
        /**
         * Used as the push registration and Crashlytics user ID: memID when DataUtil accepts it as
         * only digits and letters, otherwise memNo.
         */
        var uniqueParam: String? = null
        /**
         * login replaces it with a new object holding custName, birthday, location1, gender and
         * data1.
         */
        var userData: JSONObject? = null // 개인화 사용 json
        /**
         * getHeader copies four of its properties into headers; logout sets it to null, after
         * which those headers go out as empty strings.
         */
        var cookiesProperties: Properties? = null
    }

    /**
     * Kept across calls so that a second offline check made while the alert is still up reuses it;
     * also exposed through the getters and setters below.
     */
    private var dialog: AlertDialog? = null
    private var builder: AlertDialog.Builder? = null

    var KEY_PREF_ONBOARD = "story24_done_onboard"
    var VALUE_PREF_ONBOARD = "story24_done_onboard_done"

    /**
     * Set only by init; any preference, version or login call made before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cContext: Context
    private lateinit var cSetting: SharedPreferences

    /**
     * One map reused by every getHeader call, which clears and refills it, so a caller that keeps
     * the returned map sees it change on the next call.
     */
    val extraHeaders: MutableMap<String, String> = HashMap()


    fun getMemNo(): String {
        return memNo ?: "0"
    }

    /**
     * Every setPreference and getPreference call shares this one private file, named after the
     * package.
     */
    fun init(context: Context) {
        cContext = context
        cSetting = context.getSharedPreferences(cContext.packageName, Context.MODE_PRIVATE)
    }



    /**
     * Calendar.MONTH is zero-based, hence the +1: month index 2 becomes 3. Year, month and day
     * each get a Korean unit suffix.
     */
    private val currentDate: String
        get() {
            val mCalendar = Calendar.getInstance()

            val year = mCalendar.get(Calendar.YEAR).toString() + "년"
            val month = (mCalendar.get(Calendar.MONTH) + 1).toString() + "월"
            val day = mCalendar.get(Calendar.DAY_OF_MONTH).toString() + "일"
            return "$year $month $day"
        }


    /**
     * NORMAL leaves isDone true, so only HZ24 reads the stored flag, which is false until true is
     * stored under that key.
     */
    fun isDoneCoach(type: Constants.CoachType): Boolean {
        var isDone = true

        when (type) {
            Constants.CoachType.HZ24 ->
                isDone = getPreferenceBooleanValue("story24_done_coach_24hz")
            Constants.CoachType.NORMAL -> {
            }
        }

        return isDone
    }

    /**
     * Matches by prefix, so a package whose name merely starts with appPkgNm also counts. Any
     * exception inside the loop leaves the result false.
     */
    fun isAppInstalled(appPkgNm: String, activity: Activity): Boolean {


        val mPM = activity.packageManager
        // Only apps with a MAIN/LAUNCHER activity are listed, so an installed package with no
        // launcher entry reads as not installed.
        val mIntent = Intent(Intent.ACTION_MAIN, null)
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        var isInstalled = false
        val mAppList = mPM.queryIntentActivities(mIntent, 0)
        try {
            for (appCnt in mAppList.indices) {
                val str = mAppList[appCnt].activityInfo.packageName
                if (str.startsWith(appPkgNm)) {
                    isInstalled = true
                    break
                }
            }
        } catch (e: Exception) {
        }

        return isInstalled

    }


    /**
     * Returns at once. Parsing, push registration and the install report all run on a new thread,
     * so the companion fields fill in some time after the call. The outer catch covers only
     * creating and starting the thread.
     */
    fun login(properties: Properties) {
        try {
            object : Thread() {
                override fun run() {
					Logger.print(LOGTAG, "Login START!!!!!!")
                    // Set before the cookie is parsed, so it reads true even if parsing later
                    // fails.
                    loginFlag = true
                    try {
                        // The cookie is Base64 text in EUC-KR with backtick-separated fields: 0 is
                        // the member number, 1 the ID, 8 the age. A missing, empty or non-numeric
                        // age reads as 0.
                        val cookie = String(Base64.decode(properties.getProperty("ServiceCookies"), Base64.DEFAULT), Charset.forName("EUC-KR"))
                        // Splitting drops only trailing empty fields, so an empty field in the
                        // middle keeps the later indexes in place. Example:
                        // "123`user1`a`b`c`d`e`f`35" gives memNo 123, memID user1 and age 35.
                        memNo = cookie.split("`".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()[0]
                        age = cookie.split("`".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray().getOrNull(8)?.toIntOrNull() ?: 0
                        memID = cookie.split("`".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()[1]
                    } catch (e2: UnsupportedEncodingException) {
                        e2.printStackTrace()
                    }

                    var pushData: String? = null
                    // AppPushInfo is Base64 of UTF-8 text with pipe-separated fields, read by the
                    // check helpers as 0 location, 1 birth year, 2 gender and 3 grade.
                    if (properties.containsKey("AppPushInfo")) {
                        pushData = String(Base64.decode(properties.getProperty("AppPushInfo"), Base64.DEFAULT), Charsets.UTF_8)
                    }

                    if (pushData != null) {
                        val appPushInfoes = pushData.split("\\|".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()

                        userData = JSONObject()
                        userData!!.put("custName", memNo)
						// Each helper normalizes one field and falls back to a placeholder code on
						// bad input, so userData and the push info always get a value.
						val birthday = checkBirthDay(appPushInfoes)
                        val location1 = checkLocation(appPushInfoes)
                        val gender = checkGender(appPushInfoes)
                        val data1 = checkGrade(appPushInfoes)

                        userData!!.put("birthday", birthday)
                        userData!!.put("location1", location1)
                        userData!!.put("gender", gender)
                        userData!!.put("data1", data1)
						uniqueParam = if (DataUtil.checkInputOnlyNumberAndAlphabet(memID as String)) memID else memNo

                        Logger.print(LOGTAG, "Login START!!!!!! $userData :: $uniqueParam")
                        // Push registration receives the same four normalized values that userData
                        // holds.
                        PushManager.getInstance().requestRegistID(PushManager.PushInfo(uniqueParam!!, location1, data1, gender, birthday));
                    } else {
                        // without push info the user data holds the defaults
                        userData = JSONObject()
                        userData!!.put("custName", memNo)
                        userData!!.put("birthday", "99")
                        userData!!.put("location1", "99")
                        userData!!.put("gender", "X")
                        userData!!.put("data1", "99")
						uniqueParam = if (DataUtil.checkInputOnlyNumberAndAlphabet(memID as String)) memID else memNo
                    }

                    // Reports the installed versionName with memNo to the server. A null reply or
                    // an errorCode other than "0" is only logged, and login goes on.
                    val packageInfo = cContext.packageManager.getPackageInfo(cContext.packageName, 0)
                    val msgReturn = ApiCommon.SetAppInstallation(memNo as String, packageInfo.versionName)
                    if (msgReturn == null || msgReturn.errorCode != "0") {
                        Log.w(LOGTAG, "신규 설치 로그 오류")
                    }
                    // The Crashlytics user is set only when uniqueParam is non-null.
                    uniqueParam?.let {
                        // Crashlytics
                        FirebaseCrashlytics.getInstance().setUserId(it)
                    }
                }
            }.start()


        } catch (e: Exception) {
            Log.e(LOGTAG, e.message)
			Logger.print(LOGTAG, "Login LoginPMS End e.getMEssage():" + e.message)
        }

    }

    /**
     * Clears the cookies, flag, member number and age and asks push to drop its ID. memID,
     * userData and uniqueParam keep the last login's values until the next login overwrites them.
     */
    fun logout() {
        cookiesProperties = null
        loginFlag = false
        memNo = "0"
        age = 0
        PushManager.getInstance().requestRemoveID()
        Log.i(LOGTAG, "Logout")
    }


    /**
     * commit writes synchronously and blocks the calling thread until the file is written.
     */
    fun setPreference(pKey: String, pValue: String) {
        val e = cSetting.edit()
        e.putString(pKey, pValue)
        e.commit()
    }

    fun setPreference(pKey: String, pValue: Boolean) {
        val e = cSetting.edit()
        e.putBoolean(pKey, pValue)
        e.commit()
    }


    /**
     * An absent key reads as false; the variant below reads it as true.
     */
    fun getPreferenceBooleanValue(pKey: String): Boolean {
        return cSetting.getBoolean(pKey, false)
    }

    fun getPreferenceBooleanValueDefaultTrue(pKey: String): Boolean {
        return cSetting.getBoolean(pKey, true)
    }

    /**
     * An absent key returns Constants.PREF_VALUE_DEFAULT.
     */
    fun getPreferenceStringValue(pKey: String): String {
        return cSetting.getString(pKey, Constants.PREF_VALUE_DEFAULT)!!

    }


    /**
     * True only when a string is stored under the key; a key holding a Boolean makes getString
     * throw ClassCastException.
     */
    fun hasKeyPrefString(pKey: String): Boolean {
        return cSetting.getString(pKey, null) != null
    }


    /**
     * Version  체크
     */

    fun checkVersion(lastVersion: String): Int {
        // Returns 1 when the installed version is newer than lastVersion, 0 when equal, and -1
        // when older or on any failure such as a non-numeric part. Example: installed 1.0.6
        // against 1.1.0 gives -1 at the second part.
        try {
            val packageManager = cContext.packageManager
            val packageInfo = packageManager.getPackageInfo(cContext.packageName, 0)

            val version = packageInfo.versionName
            // Pattern.LITERAL makes "." match only a dot, not any character.
            val stringVersion = Pattern.compile(".", Pattern.LITERAL).split(lastVersion)
            val serverVersionList = Arrays.asList(*stringVersion)

            val localStringVersion = Pattern.compile(".", Pattern.LITERAL).split(version)
            val clientVersionList = Arrays.asList(*localStringVersion)
            return compareVersion(clientVersionList, serverVersionList)

        } catch (e: Exception) {
            Log.e(LOGTAG, e.toString())
        }

        return -1

    }

    /**
     * Compares the first parts as integers and recurses on the rest. A list that has run out
     * counts as "0", so 1.0 against 1.0.0 ends comparing 0 with 0 and gives 0, and 1.0 against
     * 1.0.1 gives -1.
     */
    private fun compareVersion(versionList1: List<String>, versionList2: List<String>): Int {
        if (versionList1.size == 0 && versionList2.size == 0) {
            return 0
        }
        val version1 = if (versionList1.size == 0) "0" else versionList1[0]
        val version2 = if (versionList2.size == 0) "0" else versionList2[0]
        val number1 = Integer.parseInt(version1)
        val number2 = Integer.parseInt(version2)
        return if (number1 > number2) {
            1
        } else if (number1 < number2) {
            -1
        } else if (versionList1.size != 0 && versionList2.size != 0) {
            val subList1 = versionList1.subList(1, versionList1.size)
            val subList2 = versionList2.subList(1, versionList2.size)
            compareVersion(subList1, subList2)
        } else {
            0
        }


    }


    /**
     * Rounds the year down to its decade, so 1987 gives "1980". A missing or non-numeric field
     * gives "99".
     */
    private fun checkBirthDay(appPushInfoes: Array<String>): String {
        return try {
            val year = Integer.parseInt(appPushInfoes[1])

            String.format("%d", year / 10 * 10)
        } catch (e: Exception) {
            "99"
        }

    }

    /**
     * Accepts only the two-digit codes 01 to 17. Anything else, including "1" without the leading
     * zero or a missing field, becomes "99".
     */
    private fun checkLocation(appPushInfoes: Array<String>): String {
        return try {
            val location = appPushInfoes[0]
            val codes = Arrays.asList("01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
                    "11", "12", "13", "14", "15", "16", "17")
            if (codes.contains(location)) location else "99"
        } catch (e: Exception) {
            "99"
        }

    }

    /**
     * Only "M" or "F" pass; any other value or a missing field becomes "X".
     */
    private fun checkGender(appPushInfoes: Array<String>): String {
        return try {
            val gender = appPushInfoes[2]
            val codes = Arrays.asList("M", "F")
            if (codes.contains(gender)) gender else "X"
        } catch (e: Exception) {
            "X"
        }

    }

    /**
     * Only codes 01 to 04 pass; anything else becomes "99".
     */
    private fun checkGrade(appPushInfoes: Array<String>): String {
        return try {
            val grade = appPushInfoes[3]
            val codes = Arrays.asList("01", "02", "03", "04")
            if (codes.contains(grade)) grade else "99"
        } catch (e: Exception) {
            "99"
        }

    }


    /**
     * Uses the passed context, not the one from init. Joins five string resources into one toast:
     * the third line carries today's date, and the fourth depends on whether marketing push was
     * accepted.
     */
    fun showToastForMarketingPush(cContext: Context, isMarketingPushAccept: Boolean) {

        val line1 = cContext.getString(R.string.msg_marketing_alert1)
        val line2 = cContext.getString(R.string.msg_marketing_alert2)
        val line3 = cContext.getString(R.string.msg_marketing_alert3) + currentDate

        val line4: String
        if (isMarketingPushAccept) {
            line4 = cContext.getString(R.string.msg_marketing_alert4_1)
        } else {
            line4 = cContext.getString(R.string.msg_marketing_alert4_2)
        }
        val line5 = cContext.getString(R.string.msg_marketing_alert5)

        val toast = Toast.makeText(cContext, "$line1\n$line2\n$line3\n$line4\n$line5", Toast.LENGTH_SHORT)
        // From API 30 on (target 30) a text toast has no view: the system draws it unstyled.
        val toastView = toast.view
        toastView?.setBackgroundColor(Color.BLACK)
        toastView?.setPadding(30, 20, 30, 20)

        toast.show()

    }


    fun getBuilder(): AlertDialog.Builder? {
        return builder
    }

    fun setBuilder(builder: AlertDialog.Builder?) {
        this.builder = builder
    }

    fun getDialog(): AlertDialog? {
        return dialog
    }

    fun setDialog(dialog: AlertDialog?) {
        this.dialog = dialog
    }

    /**
     * Same check with isNeedReloadHub false.
     */
    fun showAlertOnlineCheck(context: Context, loadUrl: String?, webView: WebView?): Boolean {
        return showAlertOnlineCheck(context, loadUrl, webView, false)
    }

    /**
     * When online it returns true and does nothing else. When offline it shows the alert and
     * returns false, so callers load the page only on true.
     */
    fun showAlertOnlineCheck(context: Context, loadUrl: String?, webView: WebView?, isNeedReloadHub: Boolean): Boolean {
        if (!isOnline(context)) {
            builder = AlertDialog.Builder(context)

            builder?.setTitle(context.getString(R.string.title_alertdialog))
            builder?.setMessage(context.getString(R.string.dialog_wireless_alert2))

            // Retry appears only when both a URL and a WebView are given.
            if (loadUrl != null && webView != null)
                builder?.setPositiveButton(context.getString(R.string.search_result_button_retry)) { dialog: DialogInterface, which: Int ->
                    Handler().postDelayed({
                        if (showAlertOnlineCheck(context, loadUrl, webView)) webView.loadUrl(loadUrl, getHeader(null))
                    }, 500)
                }

            // Dismisses the alert and opens the system settings screen.
            builder?.setNegativeButton(context.getString(R.string.dialog_goto_setting)) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                context.startActivity(Intent(Settings.ACTION_SETTINGS))
            }
            builder?.setOnCancelListener { }

            // The builder is made for this call's screen and the dialog anew from it unless one is
            // showing, so its retry reloads this call's page; repeated checks do not stack alerts.
            if (dialog == null || !dialog!!.isShowing) dialog = builder?.create()

            Logger.print("qq qq dialog ${dialog}  ${dialog!!.isShowing}")
            dialog?.apply {
                if (!isShowing) {
                    show()
                }
            }

            return false


        } else {
            return true
        }

    }

    /**
     * The current activity count minus one: one activity gives 0, and no matching task gives -1.
     */
    fun getCurrentWebviewPosition() = getCurrentActivityNum(cContext)-1

    /**
     * Only a header value of "refresh", in any letter case, adds isRefresh=1; null or any other
     * value leaves it out.
     */
    fun getHeader(header: String?, pullRefresh: Boolean = false): Map<String, String> {

        Logger.print("getHeader getCurrentWebviewPosition:${getCurrentWebviewPosition()}")

        extraHeaders.clear()
        extraHeaders["currentWebView"] = getCurrentWebviewPosition().toString()
        extraHeaders["checkOs"] = "aos"
        extraHeaders["appVer"] = "1.0.6"
        extraHeaders["latestVer"] = "1.0.6"


        if (header?.toLowerCase() == "refresh") {
            extraHeaders["isRefresh"] = "1"
        }

        // A missing property, or no cookiesProperties at all, sends an empty string rather than
        // leaving the header out.
        extraHeaders["ServiceCookies"] = cookiesProperties?.getProperty("ServiceCookies") ?: ""
        extraHeaders["selfVerification"] = cookiesProperties?.getProperty("selfVerification") ?: ""
        extraHeaders["adultModeLmtYn"] = cookiesProperties?.getProperty("adultModeLmtYn") ?: ""
        extraHeaders["AdultAuthYN"] = cookiesProperties?.getProperty("AdultAuthYN") ?: ""


        return extraHeaders
    }


    /**
     * Returns true unless some foreground process lists this package.
     */
    fun isBackgroundRunning(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        for (process in activityManager.runningAppProcesses) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (activeProcess in process.pkgList) {
                    if (activeProcess == context.packageName) {
                        return false
                    }
                }
            }
        }

        return true
    }


    /**
     * Throws NameNotFoundException if the name from Utils.getPackageName matches no installed
     * package; activities is null when the package declares none.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getActivityList(context: Context): Array<ActivityInfo>? {
        val pm = context.packageManager
        val info = pm.getPackageInfo(Utils.getPackageName(context), PackageManager.GET_ACTIVITIES)
        return info.activities
    }


    /**
     * Logs each declared activity name under the tag qq. A missing package is only printed.
     */
    private fun listAllActivities(context: Context) {
        val pm: PackageManager
        pm = context.packageManager
        val packageName = context.applicationContext.packageName
        try {
            //// Retrieve all known activities
            val activities = pm.getPackageInfo(
                    packageName,
                    PackageManager.GET_ACTIVITIES)
                    .activities
            //// Log all the activities
            for (i in activities.indices) {
                Log.d("qq", "ActivityInfo = " + activities[i].name)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }


    /**
     * Looks at up to 10 running tasks and keeps numActivities from the last one whose top
     * activity's short class name contains ".activity.". From API 21 on, getRunningTasks returns
     * only the caller's own tasks.
     */
    fun getCurrentActivityNum(ctx:Context):Int {
        var numOfActivities = 0
        val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (runTaskInfo in am.getRunningTasks(10)) {
            val topActivity = runTaskInfo.topActivity
            var topActivityClassName = topActivity!!.shortClassName
            if(topActivityClassName.contains(".activity.")){
                Logger.print("qq", "qq qq check activitNum numOfActivities:$numOfActivities  topActivity:$topActivityClassName")
                numOfActivities = runTaskInfo.numActivities
            }
        }
        return numOfActivities
    }



}

/**
 * Builds a new alert on each call. Cancelling it finishes the context, so the context must be an
 * Activity or the cast throws ClassCastException.
 */
fun showAlertOnlineCheck2(context: Context): Boolean {
    if (!isOnline(context)) {
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.title_alertdialog))
            .setMessage(context.getString(R.string.dialog_wireless_alert))

            .setPositiveButton(
                context.getString(R.string.dialog_button_ok)
            ) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .setNegativeButton(
                context.getString(R.string.dialog_goto_setting),

                ) { dialogInterface, _ ->
                dialogInterface.dismiss()
                context.startActivity(
                    Intent(
                        Settings.ACTION_SETTINGS
                    )
                )
            }
            .setOnCancelListener {
                (context as Activity).finish()
            }
            .show()

        return false
    } else {
        return true
    }
}

/**
 * Checks only the Wi-Fi and mobile network types, and counts CONNECTING as online. A null
 * NetworkInfo compares unequal to both states, so it reads as offline.
 */
fun isOnline(context: Context): Boolean {
    try {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (networkInfo?.state == NetworkInfo.State.CONNECTED || networkInfo?.state == NetworkInfo.State.CONNECTING) {
            return true
        } else {
            val networkInfo2 = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            return if (networkInfo2?.state == NetworkInfo.State.CONNECTED || networkInfo2?.state == NetworkInfo.State.CONNECTING) {
                true
            } else
                false
        }
    } catch (e: NullPointerException) {
        // A NullPointerException, such as a null system service, reads as offline.
        return false
    }

}

/**
 * Unlike the CommonLogic member of the same name, it keeps no dialog between calls, so each
 * offline call creates and shows a fresh alert.
 */
fun showAlertOnlineCheck(
    context: Context,
    loadUrl: String?,
    webView: WebView?,
    isNeedReloadHub: Boolean
): Boolean {

    if (!isOnline(context)) {
        val builder = AlertDialog.Builder(context).apply {


            setTitle(context.getString(R.string.title_alertdialog))
            setMessage(context.getString(R.string.dialog_wireless_alert2))
            if (loadUrl != null && webView != null)
                setPositiveButton(
                    context.getString(R.string.search_result_button_retry)
                ) { _, _ ->
                }
            setNegativeButton(
                context.getString(R.string.dialog_goto_setting),

                ) { dialogInterface, _ ->
                dialogInterface.dismiss()
                context.startActivity(
                    Intent(
                        Settings.ACTION_SETTINGS
                    )
                )
            }

            setOnCancelListener {
            }
        }
        val alert: AlertDialog? = builder.create()
        if (alert != null && !alert.isShowing) {
            alert.show()
        }

        return false
    } else {
        return true
    }
}

/**
 * A single OK button dismisses the alert. With isCancelable false, back presses and taps outside
 * do not close it.
 */
fun showAlertBasic(
    context: Context,
    title: String,
    msg: String,
    isCancelable: Boolean = true
) {
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(msg)

        .setPositiveButton(
            context.getString(R.string.dialog_button_ok)
        ) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
        }
        .setCancelable(isCancelable).show()
}

/**
 * Retry reloads the URL only when the device is online and the context is a MainActivity. When
 * offline it shows a short toast with the wireless alert text.
 */
fun showNetworkNotAvailableFullScreen(
    context: Context,
    url: String
) {

    DialogNetworkNotAvailable(
        context,
        object :
            DialogNetworkNotAvailable.IDialogNetworkNotAvailableClickListener {
            override fun onRetryClick() {
                if (isOnline(context)) {
                    when (context) {
                        is MainActivity -> context.loadWebView(url)
                    }
                } else {
                    Toast.makeText(context,  context.getString(R.string.dialog_wireless_alert2), Toast.LENGTH_SHORT).show()
                }
            }
        }
    ).showDialog()


}
