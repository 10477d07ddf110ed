/*
 * Holds app-wide settings: request codes, preference and intent keys, and server URL fields. It
 * also holds enums that sort incoming strings by substring matching. The lateinit URL fields stay
 * unset until setServer, setServerQA or setServerMPF runs. Each of those assigns the host fields
 * and then calls init, which builds the remaining URLs from them. Reading URL_DETAIL, URL_CART or
 * similar before that throws UninitializedPropertyAccessException. All of this state lives in
 * companion objects, so it is shared across the process, and the last setter call decides every
 * URL.
 */
package com.quavolio.story24.const_

import com.quavolio.story24.api.ApiConstants
import java.text.SimpleDateFormat
import java.util.regex.Pattern

/**
 * The outer class holds no state of its own and only groups the companion values and the nested
 * types.
 */
class Constants {
    companion object {
        const val CERTIFICATION_RESULT_CODE = 1100

        // for coach mark preference
        const val KEY_PREF_COACH = "story24_done_coach_"
        const val KEY_PREF_COACH_HZ24 = "24hz"
        const val KEY_PREF_COACH_REPLY = "reply"

        /**
         * This is a var, so other code can switch it at runtime; it starts as false.
         */
        var SHOW_TEST_BUTTON = false
        public val LOGTAG = "BOOKSTORIES"

        public val PID = "YOUR_PID"
        public val PID_URL: String = "http://m.bookshop.example/App/Index?"
        public val PID_APP_NAME = "STORY24AOS"
        public val STORY24_PUSH_ACTION = "com.quavolio.story24.push.notification"

        // for url loading
        public val URL_DEV:String = "http://stories-dev.bookshop.example/story"
        /**
         * The stage and live bases end with "/story/", while the dev base has no trailing slash,
         * so appending a sub path gives different joins per environment.
         */
        public val URL_STAGE:String =  "https://stories-stage.bookshop.example/story/"
        public val URL_LIVE:String = "https://stories.bookshop.example/story/"

        // for sharing & string compare with NAV_TYPE
        public val URL_DEV_PREFIX: String = "http://stories-dev.bookshop.example";
        public val URL_STAGE_PREFIX: String = "https://stories-stage.bookshop.example";
        public val URL_LIVE_PREFIX: String = "https://stories.bookshop.example";

        /**
         * These default to the live values and are vars, so they can be repointed. The prefixes
         * omit the "/story/" path, so they match any path on the same host.
         */
        public var URL_BASE_PREFIX: String = URL_LIVE_PREFIX;
        public var URL_BASE = URL_LIVE;

        // for parsing sharing url
        public var URL_SCHEME_PARSE = "https://www.stories.example?"

        // for sub url make
        public val URL_SUB_STORY = "story"

        /**
         * The value begins with a space, so appending it to another user-agent string keeps the
         * two tokens separate.
         */
        public val STORY24_USER_AGENT = " YESSTORY24_AND"

        /**
         * These activity request codes are distinct (6, 7 and 9), so result handlers can tell them
         * apart.
         */
        public val RQC_FILECHOOSER_RESULTCODE = 6
        public val RQC_BARCODE_RECOGNITION_URL = 7
        public val RQC_LOLLIPOP_ABOVE_FILECHOOSER_RESULT = 9

        /**
         * These strings are tags naming which permission check is running; each one is distinct.
         */
        public val CHECK_PERMISSION_START_FOR_PMS = "chkPermissionForStartPMS"
        public val CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE = "chkPermissionForFileChooser"
        public val CHECK_PERMISSION_INADVANCE_GOTO_PUSHSETTINGACT = "chkPermissionForInAdvanceGotoPushSettingAct"
        public val CHECK_PERMISSION_PUSH_ONOFF = "chkPermissionForPushOnOff"
        public val CHECK_PERMISSION_CAMERA_BARCODE = "chkPermissionForCameraBarcode"
        public val CHECK_PERMISSION_ON_PUSH_MESSAGELIST = "chkPermissionForPushMessageList"
        public val CHECK_PERMISSION_LOCATION = "chkPermissionLocation"
        public val CHECK_PERMISSION_GPS = "chkPermissionForGPS"
        public val CHECK_PERMISSION_VOICE_RECOGNITION = "chkPermissionForVoiceRecognition"
        public val CHECK_PERMISSION_ALL = "checkPermissionAll"

        // for permission
        public val PREF_KEY_PERMISSION_REQ_SHOW = "PERMISSION_REQ_SHOW"
        public val PREF_KEY_PERMISSION_INIT_CUSTOM_REQ_SHOW = "PERMISSION_INIT_CUSTOM_REQ_SHOW"

        // for permission & preference
        public val PREF_VALUE_DEFAULT = ""
        public val CODE_NOTI_DELIEVERY_REPORTING = "10"

        /**
         * APP_NAME is read when a setter or init runs, so changing it afterwards does not update
         * URL_HOME_APP_HUB or URL_HOME_APPNAME until a setter runs again.
         */
        public var APP_NAME = "ANDROIDPHONESTORY24"

        // for webview
        public val EXTRA_KEY_WEBVIEW_URL = "WebviewURL"
        public val EXTRA_KEY_ACT_MAIN_CALL_TYPE = "CallType"
        public val EXTRA_KEY_MSG_ID = "pushMsgId"
        public val EXTRA_KEY_MSG_MODE = "pushMsgMode"
        public val EXTRA_KEY_LABEL_CODE = "pushMsgLabelCode"

        // FOR PERSONAL
        public var URL_GOTO_LOGINPAGE_FOR_VOICEREC: String = "https://m.bookshop.example/Momo/Templates/FTLogin.aspx?ReturnURL=http://m.bookshop.example/Goods/Detail/"
        /**
         * These start empty. setServer and setServerQA assign relative paths here, and init joins
         * them onto URL_HOME.
         */
        public var URL_LOGINPAGE_FOR_RETURN_DETAIL:String = ""
        public var URL_ADULT_AUTH_RETURN_DETAIL:String = ""
        /**
         * This initial value is replaced as soon as init runs.
         */
        public var URL_ADULT_AUTH_FOR_VOICEREC:String = "MoMo/Member/Adult.aspx?ReturnURL=http://m.bookshop.example/Goods/Detail/{\uc0c1\ud488\ubc88\ud638}"
        // FOR PERSONAL

        public val ACT_MAIN_PUSH = 5
        public lateinit var URL_SSL: String
        public lateinit var URL_HOME: String
        public lateinit var URL_HOME_APP_HUB:String
        public lateinit var URL_HOME_APPNAME: String
        public lateinit var URL_DETAIL: String
        public lateinit var URL_SEARCH: String
        public lateinit var URL_STIPULATION: String
        public lateinit var URL_USCM_LOGIN: String
        public lateinit var URL_ORDER: String
        public lateinit var URL_CART: String
        public lateinit var URL_EBOOK: String
        public lateinit var URL_GET_GOODS_STATUS: String
        public lateinit var URL_INSERT_PRODUCT: String
        public lateinit var URL_SAVE_UPLOAD_FILE: String
        public lateinit var URL_MYPAGE: String
        public lateinit var URL_LOGIN: String
        public lateinit var URL_PREFIX_USCM: String
        public lateinit var URL_SEARCH_INFO: String
        /**
         * Only setServerQA sets this to true. setServer and setServerMPF never write it, whatever
         * cIsDev they receive.
         */
        public var isDev = false

        // for permission
        const val MY_PERMISSION_REQUEST_STORAGE_ACTSETTING = 100
        const val MY_PERMISSION_REQUEST_STORAGE_ACTNOTI = 101
        const val MY_PERMISSION_REQUEST_CAMERA_ChromeClient = 102
        const val MY_PERMISSION_REQUEST_PMS_ACTMAIN = 103
        const val MY_PERMISSION_REQUEST_CAMERA_BARCODE = 104

        const val MY_PERMISSION_REQUEST_LOCATION = 113
        const val MY_PERMISSION_REQUEST_GPS = 114
        const val MY_PERMISSION_REQUEST_VOICE_RECOGNITION = 115
        const val MY_PERMISSION_REQUEST_ALL = 116

        // for date display
        val DATA_FORMAT:SimpleDateFormat = SimpleDateFormat("yyyy.MM.dd")


        /**
         * When cIsDev is true this picks the dev hosts, otherwise the live hosts. It then calls
         * init so the derived URLs follow the new hosts.
         */
        public fun setServer(cIsDev: Boolean){
            URL_HOME        = if (cIsDev) "http://mdev.bookshop.example/" else "http://m.bookshop.example/"
            URL_SSL         = if (cIsDev) "https://restruction.bookshop.example/" else "https://ssl.bookshop.example/"
            URL_PREFIX_USCM = if (cIsDev) "http://192.168.50.202/Mobile" else "http://uscm.bookshop.example/Mobile"
            URL_LOGIN       = if (cIsDev) "https://mdev.bookshop.example/Momo/Templates/FTLogin.aspx" else "https://m.bookshop.example/Momo/Templates/FTLogin.aspx"
            URL_HOME_APP_HUB  = if (cIsDev) "http://mdev.bookshop.example/App?appName=" + APP_NAME else "http://m.bookshop.example/App?appName=" + APP_NAME
            URL_EBOOK       = if (cIsDev) "http://mdev.bookshop.example/Main/EBook" else "http://m.bookshop.example/Main/EBook"

            // FOR PERSONAL
            URL_LOGINPAGE_FOR_RETURN_DETAIL = if (cIsDev) "Momo/Templates/FTLogin.aspx?ReturnURL=http://mdev.bookshop.example/Goods/Detail/" else "Momo/Templates/FTLogin.aspx?ReturnURL=http://m.bookshop.example/Goods/Detail/"
            URL_ADULT_AUTH_RETURN_DETAIL = if (cIsDev) "MoMo/Member/Adult.aspx?ReturnURL=http://mdev.bookshop.example/Goods/Detail/" else "MoMo/Member/Adult.aspx?ReturnURL=http://m.bookshop.example/Goods/Detail/"
            // for personal

            init()
        }

        /**
         * Points every host at the QA server with no choice of environment, and is the only place
         * that sets isDev to true.
         */
        public fun setServerQA(){
            isDev = true

            URL_HOME         = "http://mpf.bookshop.example/"
            URL_SSL          = "https://restruction.bookshop.example/"
            URL_PREFIX_USCM  = "http://192.168.50.202/Mobile"
            URL_LOGIN        = "https://mpf.bookshop.example:448/Momo/Templates/FTLogin.aspx"
            URL_HOME_APP_HUB   = "http://mpf.bookshop.example/App?appName=" + APP_NAME


            URL_EBOOK        = "http://mpf.bookshop.example/Main/EBook"
            // FOR PERSONAL
            URL_LOGINPAGE_FOR_RETURN_DETAIL = "Momo/Templates/FTLogin.aspx?ReturnURL=http://mpf.bookshop.example/Goods/Detail/"
            URL_ADULT_AUTH_RETURN_DETAIL = "MoMo/Member/Adult.aspx?ReturnURL=http://m.bookshop.example/Goods/Detail/"
            // for personal

            init()

        }

        /**
         * Unlike setServer, this leaves the two return-detail fields untouched. init therefore
         * joins URL_HOME with whatever an earlier setter or the initial value left there.
         */
        public fun setServerMPF(cIsDev: Boolean){
            URL_HOME         = if (cIsDev) "http://mpf.bookshop.example/" else "http://m.bookshop.example/"
            URL_SSL          = if (cIsDev) "https://restruction.bookshop.example/" else "https://ssl.bookshop.example/"
            URL_PREFIX_USCM  = if (cIsDev) "http://192.168.50.202/Mobile" else "http://uscm.bookshop.example/Mobile"
            URL_LOGIN        = if (cIsDev) "https://mpf.bookshop.example/Momo/Templates/FTLogin.aspx" else "https://m.bookshop.example/Momo/Templates/FTLogin.aspx"
            URL_HOME_APP_HUB   = if (cIsDev) "http://mpf.bookshop.example/App?appName=" + APP_NAME else "http://m.bookshop.example/App?appName=" + APP_NAME
            URL_EBOOK        = if (cIsDev) "http://mpf.bookshop.example/Main/EBook" else "http://m.bookshop.example/Main/EBook"

            init()
        }

        /**
         * Precondition: URL_HOME, URL_SSL and URL_PREFIX_USCM must already be set. They are
         * lateinit, so calling this first throws. URL_HOME and URL_SSL end with a slash, so paths
         * are appended bare, for example URL_HOME plus "Goods/Detail/". URL_PREFIX_USCM has no
         * trailing slash, so its suffix starts with "/".
         */
        public fun init(){
            URL_HOME_APPNAME    = URL_HOME + "?appname=" + APP_NAME
            URL_DETAIL          = URL_HOME + "Goods/Detail/"

            URL_SEARCH          = URL_HOME + "search/search"
            URL_STIPULATION     = URL_HOME + "Templates/Agree"

            URL_USCM_LOGIN      = URL_HOME + "uscm/login"
            URL_ORDER           = URL_SSL + "MOrderComplete/MOrderComplete"
            URL_CART            = URL_SSL + "MCart/Mcart"
            URL_SEARCH_INFO     = URL_PREFIX_USCM + "/SearchInfo/"
            URL_MYPAGE          = URL_HOME + "MyPage"
            // ApiProduct's form and upload endpoints, beside its other Product.svc endpoints
            URL_INSERT_PRODUCT  = ApiConstants.URL_PRODUCT + "/InsertProduct"
            URL_GET_GOODS_STATUS = ApiConstants.URL_PRODUCT + "/GetStatus"
            URL_SAVE_UPLOAD_FILE = ApiConstants.URL_PRODUCT + "/SaveUploadFile"
            // FOR PERSONAL
            URL_GOTO_LOGINPAGE_FOR_VOICEREC = URL_HOME + URL_LOGINPAGE_FOR_RETURN_DETAIL;
            URL_ADULT_AUTH_FOR_VOICEREC = URL_HOME + URL_ADULT_AUTH_RETURN_DETAIL
            // for personal
        }


    }

    enum class WebViewActionType {
        REFRESH, URL, NONE, OPENNEW, OPENNEW_EXTERNAL,  MOVETO, CLOSEALL; // Never change sorting

        companion object {
            /**
             * The match ignores case and the first hit wins, so order matters. "url" is tested
             * before "moveto", so "moveToUrl" gives URL. "opennewexternal" is tested before
             * "opennew" because the shorter word is a substring of the longer one. Input with no
             * keyword, including an empty string, gives NONE.
             */
            fun getType(type: String): WebViewActionType {
                when {
                    type.toLowerCase().contains("refresh") -> return WebViewActionType.REFRESH
                    type.toLowerCase().contains("url") -> return WebViewActionType.URL
                    type.toLowerCase().contains("closeall") -> return WebViewActionType.CLOSEALL
                    type.toLowerCase().contains("opennewexternal") -> return WebViewActionType.OPENNEW_EXTERNAL
                    type.toLowerCase().contains("opennew") -> return WebViewActionType.OPENNEW
                    type.toLowerCase().contains("moveto") -> return WebViewActionType.MOVETO
                    else -> {
                        return WebViewActionType.NONE
                    }
                }
            }
        }
    }

    enum class NavType {
        HOME, REFRESH, URL, FORWARD, BACKWARD, MOVETO, OPENNEW, OPENNEW_EXTERNAL; // Never change sorting

        companion object {
            /**
             * The first matching substring wins, case-insensitively; "homeUrl" gives HOME because
             * "home" is tested first. No keyword maps to BACKWARD; every unmatched string falls to
             * the else branch. For example "goBack" or "" both return BACKWARD.
             */
            fun getNavType(type: String): NavType {
                when {
                    type.toLowerCase().contains("home") -> return NavType.HOME
                    type.toLowerCase().contains("refresh") -> return NavType.REFRESH
                    type.toLowerCase().contains("url") -> return NavType.URL
                    type.toLowerCase().contains("moveto") -> return NavType.MOVETO
                    type.toLowerCase().contains("opennewexternal") -> return NavType.OPENNEW_EXTERNAL
                    type.toLowerCase().contains("opennew") -> return NavType.OPENNEW
                    type.toLowerCase().contains("forward") -> return NavType.FORWARD
                    else -> {
                        return NavType.BACKWARD
                    }
                }
            }
        }
    }

    enum class ClientType {
        WEB, JAVASCRIPT, BLANK, APP; // Never change sorting

        companion object {
            fun getClientType(url: String): ClientType {
                val httpPatternStr = "^(https?):\\/\\/([^:\\/\\s]+)(/?)"
                val httpPattern = Pattern.compile(httpPatternStr)
                if (httpPattern.matcher(url).find()) {
                    return ClientType.WEB;
                } else if (url.contains("javascript:")) {
                    return ClientType.JAVASCRIPT;
                } else if (url.contains("about:blank")) {
                    return ClientType.BLANK;
                }
                return ClientType.APP;
            }
        }
    }

    enum class ShareType {
        KAKAO, FaceBook, Twitter, NORMAL; // Never change sorting

        companion object {
            /**
             * Checks the three named share targets in order, ignoring case. A scheme containing
             * none of them, including an empty one, is NORMAL.
             */
            fun getShareType(scheme: String): ShareType {
                when {
                    scheme.toLowerCase().contains("kakaotalk") -> return ShareType.KAKAO
                    scheme.toLowerCase().contains("facebook") -> return ShareType.FaceBook
                    scheme.toLowerCase().contains("twitter") -> return ShareType.Twitter
                    else -> {
                        return ShareType.NORMAL
                    }
                }
            }
        }
    }

    enum class CoachType {
        HZ24, NORMAL; // Never change sorting

        companion object {
            /**
             * Returns HZ24 when the lowercased input contains the "/hertz" path segment, so
             * "/Hertz/x" matches and "hertz" without a slash does not.
             */
            fun getCoachType (scheme: String): CoachType {
                when {
                    scheme.toLowerCase().contains("/hertz") -> return CoachType.HZ24
                    else -> {
                        return CoachType.NORMAL
                    }
                }
            }

            fun convertCoachType (type: String): CoachType {
                // Reverses CoachType.name with an exact, case-sensitive comparison: "HZ24" gives
                // HZ24, while "hz24" or any other string gives NORMAL.
                return if (type.equals(CoachType.HZ24.name)) CoachType.HZ24 else CoachType.NORMAL
            }
        }
    }

    /**
     * Holds the four fixed names under hz; array indexes 0 to 3 line up with the name suffixes 1
     * to 4.
     */
    class CoachTypeImgArr {
        companion object {
            val hz: Array<String> = arrayOf("coach_24hz_1", "coach_24hz_2", "coach_24hz_3", "coach_24hz_4")
        }

    }
}
