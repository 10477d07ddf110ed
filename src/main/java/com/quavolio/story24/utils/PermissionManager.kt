/*
 * Checks and requests Android runtime permissions for features chosen by a string key, and reacts
 * to the answers by pointing the user to the app's settings screen. checkPermission maps the key
 * to a permission array and a request code and calls ActivityCompat.requestPermissions.
 * onRequestPermissionsResult later takes that code, decides whether every permission was granted,
 * and may show the settings dialog. Both paths use the context stored by getInstance, so
 * getInstance(context) has to run before any other call. Two flags set while checking are read or
 * cleared while handling results, so a check and its result share one state.
 */
package com.quavolio.story24.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.quavolio.story24.R
import com.quavolio.story24.const_.Constants

/** for Use Permission Objects  */

class PermissionManager {
    internal var LOG_HEADER = "PERMISSION_LOG : "
    /**
     * Fetched lazily from CommonLogic.getInstance() at the start of both entry points; only the
     * result handler reads preferences through it.
     */
    internal var cLogic: CommonLogic? = null
    /**
     * Written only by SetBuyBackScanIntent; holds the last value passed in until it is replaced.
     */
    internal var intentBuyBack: String? = null

    // 권한 거부(다시 묻지 않기) 예외 메세지 사용여부
    private var isPermissionDenyCameraWithCheckBox = false

    // 권한 거부(다시 묻지 않기) 예외 메세지 사용여부
    private var isPermissionDenyWithCheckBox = false

    /**
     * 권한체크요청 결과를 받는 메소드
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Each known request code has its own branch and unknown codes do nothing. Every
        // getInstance(mCon) call below returns this same singleton and stores the context it
        // already holds.
        Log.e(Constants.LOGTAG, "$LOG_HEADER onRequestPermissionsResult requestCode :$requestCode")

        // Only the MY_PERMISSION_REQUEST_STORAGE_ACTNOTI branch uses this flag; it stays true only
        // when READ_PHONE_STATE was the first permission and was granted.
        var checkPermissionResult = true
        if (cLogic == null) cLogic = CommonLogic.getInstance()
        when (requestCode) {
            Constants.MY_PERMISSION_REQUEST_STORAGE_ACTNOTI -> {
                // It expects the single READ_PHONE_STATE request sent under code 101. Empty
                // arrays come when the request dialog is interrupted: nothing to handle, as in 102.
                if (grantResults.isEmpty()) return
                // Only index 0 is inspected, which fits the one-element READ_PHONE_STATE array
                // that checkPermission sends with this code.
                val isPhoneStatePermission = permissions[0] == Manifest.permission.READ_PHONE_STATE
                if (isPhoneStatePermission) {
                    // A grant needs no follow-up, so this branch is empty on purpose.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) // 보통 설정을 enable 처리한다음에 위쪽 if문으로 진입될 가능성이 더높고, grantResults = 'PERMISSION_GRANTED'인 유저도 당연히 전부 if문으로 잡히겠지.
                    {
                    } else {
                        Log.d(Constants.LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_STORAGE_ACTNOTI always deny")

                        // 권한과 상관없이 다시 '묻지 않기'가 켜지고 거부 했다가 다시 전용메세지로 띄워주기 위해 사용
                        checkPermissionResult = false
                    }
                } else {
                    // A different permission at index 0 is treated the same as a denial.
                    checkPermissionResult = false
                }

                // 상세설정으로 유도 알림 다이얼로그
                if (!checkPermissionResult) {
                    // Explains why notifications need the permission and offers to open the app's
                    // settings page.
                    getInstance(mCon).AlertDialogPermissionDeny(mCon, R.string.permission_dialog_noti_request)
                }
            }
            Constants.MY_PERMISSION_REQUEST_CAMERA_ChromeClient -> {
                // An empty result array only logs, with no dialog.
                if (grantResults.size > 0) {
                    // The loop stops at the first denial, so at most one dialog appears. For
                    // example, [GRANTED, DENIED] logs "0" once, then "1" and shows the dialog.
                    for (i in grantResults) {
                        if (i != PackageManager.PERMISSION_GRANTED) {
                            Logger.print(Constants.LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_CAMERA_ChromeClient onRequestPermissionsResult 1")
                            // 상세설정으로 유도 알림 다이얼로그
                            getInstance(mCon).AlertDialogPermissionDeny(mCon, R.string.permission_dialog_file_upload_request)
                            break
                        } else {
                            Logger.print(Constants.LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_CAMERA_ChromeClient onRequestPermissionsResult 0")
                        }
                    }
                } else {
                    Logger.print(Constants.LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_CAMERA_ChromeClient onRequestPermissionsResult 2")
                }
            }
            Constants.MY_PERMISSION_REQUEST_PMS_ACTMAIN -> {
                // Ends true only when every entry is granted. A denial sets it to false and
                // breaks, so [GRANTED, DENIED] leaves false.
                var permissionResult = false
                if (grantResults.size > 0) {
                    for (result in grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            // Permission Denied
                            Logger.print(Constants.LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_PMS_ACTMAIN onRequestPermissionsResult permission 2")
                            permissionResult = false
                            break
                        } else {
                            // Permission Granted
                            Logger.print(Constants.LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_PMS_ACTMAIN onRequestPermissionsResult permission 1")
                            permissionResult = true
                        }
                    }

                    Logger.print(Constants.LOGTAG, LOG_HEADER + " onRequestPermissionsResult permission qq qq bbbbb333")
                    // The dialog depends on a denial plus the flag set by the earlier
                    // CHECK_PERMISSION_START_FOR_PMS check, when the rationale call reported a
                    // previous denial.
                    if (!permissionResult && isPermissionDenyWithCheckBox) {
                        Logger.print(Constants.LOGTAG, LOG_HEADER + " onRequestPermissionsResult permission qq qq bbbbb444")
                        // 최초 한번만 알림(설정유도) 다이얼로그를 표시한다.
                        val initCustomReqShow = cLogic!!.getPreferenceStringValue(Constants.PREF_KEY_PERMISSION_INIT_CUSTOM_REQ_SHOW)
                        // A null or blank stored value means the dialog has not been shown yet.
                        // Writing "Y" afterwards keeps it to one showing across launches for as
                        // long as the preference lasts.
                        if (initCustomReqShow == null || initCustomReqShow.replace(" ", "") == "") {
                            getInstance(mCon).AlertDialogPermissionDeny(mCon, R.string.permission_dialog_noti_request)
                            cLogic!!.setPreference(Constants.PREF_KEY_PERMISSION_INIT_CUSTOM_REQ_SHOW, "Y")
                        }
                        //상태값 update
                        isPermissionDenyWithCheckBox = false
                    }
                } else {
                    Logger.print(Constants.LOGTAG, LOG_HEADER + " onRequestPermissionsResult permission qq qq bbbbb 555")
                }
            }
            Constants.MY_PERMISSION_REQUEST_LOCATION -> {
                // Same all-granted rule as above. With ACCESS_FINE_LOCATION denied and
                // ACCESS_COARSE_LOCATION granted, the loop breaks on the first entry and the
                // result is false.
                var permissionResult = false
                if (grantResults.size > 0) {
                    for (result in grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            // Permission Denied
                            Logger.print(Constants.LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_LOCATION onRequestPermissionsResult permission 2")
                            permissionResult = false
                            break
                        } else {
                            // Permission Granted
                            Logger.print(Constants.LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_LOCATION onRequestPermissionsResult permission 1")
                            permissionResult = true
                        }
                    }

                    Logger.print(Constants.LOGTAG, LOG_HEADER + " onRequestPermissionsResult permission qq qq bbbbb333")
                    if (!permissionResult) {
                        Logger.print(Constants.LOGTAG, LOG_HEADER + " onRequestPermissionsResult permission qq qq bbbbb444")

                        // 상세설정으로 유도 알림 다이얼로그
                        getInstance(mCon).AlertDialogPermissionDeny(mCon, R.string.permission_dialog_location_request)

                        //상태값 update
                        isPermissionDenyWithCheckBox = false
                    } else {
                        // When every location permission is granted, it re-enters checkPermission
                        // with the GPS key and asks it to request. What happens then depends on
                        // which key branch that constant matches; an unmatched key just returns
                        // false.
                        getInstance(mCon).checkPermission(Constants.CHECK_PERMISSION_GPS, true)
                    }
                } else {
                    Logger.print(Constants.LOGTAG, LOG_HEADER + " onRequestPermissionsResult permission qq qq bbbbb 555")
                }
            }
            // This code only logs; nothing else reacts to it.
            Constants.MY_PERMISSION_REQUEST_GPS -> Logger.print(Constants.LOGTAG, "MY_PERMISSION_REQUEST_GPS")
            Constants.MY_PERMISSION_REQUEST_VOICE_RECOGNITION -> {
                var permissionResult = false
                if (grantResults.size > 0) {
                    for (result in grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            // Permission Denied
                            Logger.print(Constants.LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_VOICE_RECOGNITION onRequestPermissionsResult permission 2")
                            permissionResult = false
                            break
                        } else {
                            // Permission Granted
                            Logger.print(Constants.LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_VOICE_RECOGNITION onRequestPermissionsResult permission 1")
                            permissionResult = true
                        }
                    }

                    Logger.print(Constants.LOGTAG, LOG_HEADER + " onRequestPermissionsResult permission bbbbb333")
                    // A denied RECORD_AUDIO shows the voice-specific settings dialog and clears
                    // the shared flag.
                    if (!permissionResult) {
                        Logger.print(Constants.LOGTAG, LOG_HEADER + " onRequestPermissionsResult permission bbbbb444")

                        // 상세설정으로 유도 알림 다이얼로그
                        getInstance(mCon).AlertDialogPermissionDeny(mCon, R.string.permission_dialog_voice_recognition_request)

                        //상태값 update
                        isPermissionDenyWithCheckBox = false
                    }
                } else {
                    Logger.print(Constants.LOGTAG, LOG_HEADER + " onRequestPermissionsResult permission bbbbb 555")
                }
            }
            // Answers for the combined start-up request; a denial only clears the flag and shows
            // no dialog.
            Constants.MY_PERMISSION_REQUEST_ALL -> {
                Logger.print(Constants.LOGTAG, "MY_PERMISSION_REQUEST_ALL")
                var permissionResult = false
                if (grantResults.size > 0) {
                    for (result in grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            // Permission Denied
                            Logger.print(Constants.LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_ALL onRequestPermissionsResult permission 2")
                            permissionResult = false
                            break
                        } else {
                            // Permission Granted
                            Logger.print(Constants.LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_ALL onRequestPermissionsResult permission 1")
                            permissionResult = true
                        }
                    }

                    Logger.print(Constants.LOGTAG, LOG_HEADER + " onRequestPermissionsResult permission bbbbb333")
                    if (!permissionResult) {
                        Logger.print(Constants.LOGTAG, LOG_HEADER + " onRequestPermissionsResult permission  bbbbb444")

                        //상태값 update
                        isPermissionDenyWithCheckBox = false
                    }
                } else {
                    Logger.print(Constants.LOGTAG, LOG_HEADER + " onRequestPermissionsResult permission qq qq bbbbb 555")
                }
            }
            else -> {
            }
        }
    }

    /**
     * Replaces intentBuyBack with the given value.
     */
    fun SetBuyBackScanIntent(intentValue: String) {
        intentBuyBack = intentValue
    }

    /**
     * @brief 권한을 확인하고 없는 경우 요청
     */
    fun checkPermission(gubun: String, isNeedRequestPermission: Boolean): Boolean {
        // The return value mostly means "everything is already granted". The exceptions are
        // CHECK_PERMISSION_ALL, which returns true right after requesting, and keys matching no
        // branch, which return false. Every branch that calls requestPermissions casts mCon to
        // Activity, so the context last given to getInstance must be an Activity.
        Log.e(Constants.LOGTAG, "$LOG_HEADER checkPermission gubun :$gubun / isNeedRequestPermission :$isNeedRequestPermission")

        var needPermission: Boolean
        if (cLogic == null) cLogic = CommonLogic.getInstance()
        if (gubun == Constants.CHECK_PERMISSION_ALL) {
            // Requests all three permissions without checking which are already held; the answers
            // arrive under MY_PERMISSION_REQUEST_ALL.
            val PERMISSIONS_START = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            ActivityCompat.requestPermissions(mCon as Activity, PERMISSIONS_START, Constants.MY_PERMISSION_REQUEST_ALL)
            return true
        } else if (gubun == Constants.CHECK_PERMISSION_VOICE_RECOGNITION) {
            needPermission = false
            val PERMISSIONS_VOICE_RECOGNITION = arrayOf(Manifest.permission.RECORD_AUDIO)
            for (permission in PERMISSIONS_VOICE_RECOGNITION) {
                // Each missing permission sets needPermission. The rationale check only decides
                // whether the shared flag is raised for the result handler.
                if (ActivityCompat.checkSelfPermission(mCon, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mCon as Activity, permission)) {
                        isPermissionDenyWithCheckBox = true
                        Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_VOICE_RECOGNITION permission2 need2 권한없음  permission:" + permission)
                    } else {
                        Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_VOICE_RECOGNITION permission2 need2-1 권한없음 permission:" + permission)
                    }
                    needPermission = true
                } else {
                    Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_VOICE_RECOGNITION permission2 need3 이 권한이 이미 되어있음 >> permission:" + permission)
                }
            }

            if (needPermission) {
                Logger.print(Constants.LOGTAG, "$LOG_HEADER permission CHECK_PERMISSION_VOICE_RECOGNITION permission false > request permission  isNeedRequestPermission:$isNeedRequestPermission")
                // With isNeedRequestPermission false, the method only reports status and shows no
                // system prompt.
                if (isNeedRequestPermission) {
                    ActivityCompat.requestPermissions(mCon as Activity, PERMISSIONS_VOICE_RECOGNITION, Constants.MY_PERMISSION_REQUEST_VOICE_RECOGNITION)
                }
            } else {
                Logger.print(Constants.LOGTAG, LOG_HEADER + " permission CHECK_PERMISSION_VOICE_RECOGNITION permission true !!!!")
                //오디오 관련 필수 권한이  있다면...
            }
            // Returns true only when RECORD_AUDIO is already granted; a request in progress still
            // returns false.
            return !needPermission
        } else if (gubun == Constants.CHECK_PERMISSION_START_FOR_PMS) {
            needPermission = false
            val PERMISSIONS_START_FOR_PMS = arrayOf(Manifest.permission.READ_PHONE_STATE)

            // Walks the one-element array by index; any missing entry marks the whole key as
            // needing a request.
            var i = 0
            while (i < PERMISSIONS_START_FOR_PMS.size) {
                val pStrPermission = PERMISSIONS_START_FOR_PMS[i]

                if (ActivityCompat.checkSelfPermission(mCon, pStrPermission) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(mCon as Activity, pStrPermission)) {
                        isPermissionDenyWithCheckBox = true
                        Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_START_FOR_PMS permission2 need2 권한없음  permission:" + pStrPermission)
                    } else {
                        Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_START_FOR_PMS permission2 need2-1 권한없음 permission:" + pStrPermission)
                    }
                    needPermission = true
                } else {
                    Log.w(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_START_FOR_PMS permission2 need3 이 권한이 이미 되어있음 >> permission:" + pStrPermission)
                }
                i++
            }
            if (needPermission) {
                Logger.print(Constants.LOGTAG, "$LOG_HEADER permission checkForPMS permission false > request permission  isNeedRequestPermission:$isNeedRequestPermission")
                if (isNeedRequestPermission) {
                    // Its result comes back under MY_PERMISSION_REQUEST_PMS_ACTMAIN, where the
                    // shared flag decides on the one-time settings dialog.
                    ActivityCompat.requestPermissions(mCon as Activity, PERMISSIONS_START_FOR_PMS, Constants.MY_PERMISSION_REQUEST_PMS_ACTMAIN)
                }
            } else {
                Logger.print(Constants.LOGTAG, LOG_HEADER + " permission checkForPMS permission true / call PMSinit()!!!!")
            }
            return !needPermission
        } else if (gubun == Constants.CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE) {
            // Here the variable starts true and any missing permission turns it false. The
            // returned value is therefore true only when both storage and camera are granted,
            // matching the other branches.
            needPermission = true

            val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            for (permission in permissions) {
                Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE checkPermissionForCamera0 startCheck permission:" + permission)
                if (ActivityCompat.checkSelfPermission(mCon, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE checkPermissionForCamera0_1 permission:" + permission)

                    if (ActivityCompat.shouldShowRequestPermissionRationale(mCon as Activity, permission)) {
                        Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE checkPermissionForCamera1")
                    } else {
                        isPermissionDenyCameraWithCheckBox = true
                        Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE checkPermissionForCamera2")
                    }
                    Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE checkPermissionForCamera3 requestPermissions permission:" + permission)
                    needPermission = false
                } else {
                    Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE checkPermissionForCamera4 GRANTED permission:" + permission)
                }
            }

            if (!needPermission) {
                Logger.print(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE checkPermissionForCamera5 permission false > request permission")
                // The full two-permission array is requested even if one is already held. The
                // system prompts only for the missing one, and the answers arrive under
                // MY_PERMISSION_REQUEST_CAMERA_ChromeClient.
                ActivityCompat.requestPermissions(mCon as Activity, permissions, Constants.MY_PERMISSION_REQUEST_CAMERA_ChromeClient)
            }
            return needPermission
        } else if (gubun == Constants.CHECK_PERMISSION_INADVANCE_GOTO_PUSHSETTINGACT || gubun == Constants.CHECK_PERMISSION_PUSH_ONOFF) {
            needPermission = false
            val permissions = arrayOf(Manifest.permission.READ_PHONE_STATE)

            if (ContextCompat.checkSelfPermission(mCon, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                Log.e(Constants.LOGTAG, LOG_HEADER + " checkPermissionForPMS permission need1")
                if (ActivityCompat.shouldShowRequestPermissionRationale(mCon as Activity, permissions[0])) {
                    Log.e(Constants.LOGTAG, LOG_HEADER + " checkPermissionForPMS permission need2")
                } else {
                    Log.e(Constants.LOGTAG, LOG_HEADER + " checkPermissionForPMS permission need3 다시는 보지않기 체크한 상태에서 거부누름")
                }
                //permission deny 처리

                needPermission = true
                if (isNeedRequestPermission) {
                    // Because this branch is entered only for one of the two keys, one of the
                    // following assignments always replaces the 0.
                    var permissionRequestNum = 0
                    if (gubun == Constants.CHECK_PERMISSION_INADVANCE_GOTO_PUSHSETTINGACT) {
                        permissionRequestNum = Constants.MY_PERMISSION_REQUEST_STORAGE_ACTSETTING
                    }

                    if (gubun == Constants.CHECK_PERMISSION_PUSH_ONOFF) {
                        permissionRequestNum = Constants.MY_PERMISSION_REQUEST_STORAGE_ACTNOTI
                    }
                    ActivityCompat.requestPermissions(mCon as Activity, permissions, permissionRequestNum)
                }
                // Returns false whenever the permission is missing, whether or not a request was
                // made.
                return false
            } else {
                Log.e(Constants.LOGTAG, LOG_HEADER + " checkPermissionForPMS permission deny")
                return true
            }
        } else if (gubun == Constants.CHECK_PERMISSION_CAMERA_BARCODE) {
            needPermission = false
            val permissions = arrayOf(Manifest.permission.CAMERA)

            if (ContextCompat.checkSelfPermission(mCon, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_CAMERA_BARCODE checkPermission permission need1")
                if (ActivityCompat.shouldShowRequestPermissionRationale(mCon as Activity, permissions[0])) {
                    Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_CAMERA_BARCODE checkPermission permission need2")
                } else {
                    Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_CAMERA_BARCODE checkPermission permission need3 다시는 보지않기 체크한 상태에서 거부누름")
                }
                // This branch requests whenever the camera is missing and ignores
                // isNeedRequestPermission; it returns false until the grant exists.
                ActivityCompat.requestPermissions(mCon as Activity, permissions, Constants.MY_PERMISSION_REQUEST_CAMERA_BARCODE)
                return false
            } else {
                return true
            }
        } else if (gubun == Constants.CHECK_PERMISSION_ON_PUSH_MESSAGELIST) {
            needPermission = false
            val permissions = arrayOf(Manifest.permission.READ_PHONE_STATE)

            // Never asks the system. A missing READ_PHONE_STATE only shows the settings dialog and
            // returns false; a granted one returns true.
            if (ContextCompat.checkSelfPermission(mCon, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                Log.e(Constants.LOGTAG, LOG_HEADER + " checkPermissionForPMS permission need1")
                needPermission = false
            } else {
                Log.e(Constants.LOGTAG, LOG_HEADER + " checkPermissionForPMS permission deny")
                needPermission = true
            }
            if (!needPermission) {
                getInstance(mCon).AlertDialogPermissionDeny(mCon, R.string.permission_dialog_noti_request)
            }
            return needPermission

        } else if (gubun == Constants.CHECK_PERMISSION_LOCATION) {
            // Same inverted start as the file-chooser branch: true is returned only if both fine
            // and coarse location are granted.
            needPermission = true

            //"android.permission.ACCESS_COARSE_LOCATION"(거친위치),"android.permission.ACCESS_FINE_LOCATION" (고정확도위치)
            val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            for (permission in permissions) {
                Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_LOCATION chkPermissionLocation permission:" + permission)
                if (ActivityCompat.checkSelfPermission(mCon, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_LOCATION chkPermissionLocation1 permission:" + permission)

                    if (ActivityCompat.shouldShowRequestPermissionRationale(mCon as Activity, permission)) {
                        Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_LOCATION chkPermissionLocation2")
                    } else {
                        isPermissionDenyCameraWithCheckBox = true
                        Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_LOCATION chkPermissionLocation2-1")
                    }
                    Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_LOCATION chkPermissionLocation3 requestPermissions permission:" + permission)
                    needPermission = false
                } else {
                    Log.e(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_LOCATION chkPermissionLocation4 GRANTED permission:" + permission)
                }
            }

            if (!needPermission) {
                Logger.print(Constants.LOGTAG, LOG_HEADER + " CHECK_PERMISSION_LOCATION chkPermissionLocation5  permission false > request permission")
                // The answer goes to MY_PERMISSION_REQUEST_LOCATION, which shows the location
                // dialog on a denial and calls the GPS check on a full grant.
                ActivityCompat.requestPermissions(mCon as Activity, permissions, Constants.MY_PERMISSION_REQUEST_LOCATION)
            }
            return needPermission
        }
        // A key that matches no branch returns false without any request or dialog.
        return false
    }

    /**
     * * 설정으로 유도 하는 공통 alert 창
     */
    fun AlertDialogPermissionDeny(pContext: Context, messageRes: Int) {
        // Uses the shared notice title, so callers supply only the message resource.
        AlertDialogPermissionDeny(pContext, messageRes, R.string.msg_notice_title)
    }

    /**
     * * 설정으로 유도 하는 공통 alert 창
     */
    fun AlertDialogPermissionDeny(pContext: Context, messageRes: Int, titleRes: Int) {
        // The cancel button has no listener and just closes the dialog. The positive button leaves
        // the app for the system settings, and nothing here observes whether the user changed
        // anything.
        AlertDialog.Builder(pContext).setTitle(titleRes).setMessage(messageRes)
                .setPositiveButton(R.string.move_to_permission_setting, object : DialogInterface.OnClickListener {
                    // 앱 상세 설정 화면으로 이동
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // The "package:" scheme with this app's package name makes
                        // ACTION_APPLICATION_DETAILS_SETTINGS open this app's own details page.
                        val uriString = "package:" + pContext.packageName
                        val settingIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(uriString))
                        pContext.startActivity(settingIntent)
                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel, null).show()
    }

    private fun callPhone() {
        // Builds a tel: URI from the string resource and opens the dialer with it, which only
        // fills in the number and places no call.
        val uri = Uri.fromParts("tel", mCon.getString(R.string.setting_button_cs_number), null)
        val intent = Intent(Intent.ACTION_DIAL, uri)
        mCon.startActivity(intent)
    }

    companion object {
        /**
         * A static context that every getInstance call overwrites, so all later checks and dialogs
         * use the context passed most recently. Any method that reads it before the first
         * getInstance throws UninitializedPropertyAccessException.
         */
        lateinit var mCon: Context

        /**
         * One instance is created eagerly and shared by all callers, so the flags and cLogic
         * persist between calls from different screens.
         */
        private val instance = PermissionManager()

        /**
         * The lock covers only the assignment and the return, so two threads cannot interleave
         * setting the context; nothing stops a later caller from replacing it afterwards.
         */
        @Synchronized
        fun getInstance(context: Context): PermissionManager {
            mCon = context
            return instance
        }
    }

}
