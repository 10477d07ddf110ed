/*
 * Wraps one BelnoVexManager to register the device for push, keep a receiver for in-app push
 * broadcasts, and send identity, tag and on/off settings to the push server. initPush must run
 * first. It stores the context and manager that every other method reads through lateinit fields,
 * creates the channel PushService posts to, registers PushNotiReceiver for the push action and
 * starts PushService. Most calls pass the shared listener, which only prints the result.
 * requestRegistID and requestRemoveID start a second call from their own success callbacks.
 * PushInfo turns raw member codes into the readable labels sent as tags.
 */
package com.quavolio.story24.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.content.ContextCompat
import com.belnovex.android.BelnoVexManager
import com.belnovex.android.NetworkUtility
import com.quavolio.story24.R
import com.quavolio.story24.const_.Constants
import org.json.JSONObject

class PushManager {
    companion object {
        /**
         * One shared instance for the process, so the context, manager and receiver set by
         * initPush are seen by every later caller of getInstance.
         */
        private val instance = PushManager()
        fun getInstance(): PushManager {
            return instance
        }
    }

    private lateinit var context: Context
    /**
     * Shared callback for calls whose result is only logged; it takes no further action on success
     * or on error.
     */
    private val belnoVexResultListener = object : NetworkUtility.ObjectListener {
        override fun onComplete(code: String?, message: String?, jsonObject: JSONObject?) {
            println("BelnoVexManager | onComplete |  code : $code")
            println("BelnoVexManager | onComplete |  message : $message")
        }

        override fun onError(code: String?, message: String?) {
            println("BelnoVexManager | onError |  code : $code")
            println("BelnoVexManager | onError |  message : $message")
        }
    }
    private lateinit var manager: BelnoVexManager
    /**
     * Held so deInit can unregister the same receiver that initPush registered; it is null before
     * initPush and after deInit.
     */
    private var mReceiver: PushNotiReceiver? = null

    /**
     * Member data used to build tags; the code fields stay private and are read only through the
     * gender, location and grade lookups below.
     */
    data class PushInfo( val id: String
                        ,private val locationCode: String    // 03  서울, 부산 등의 코드값
                        ,private val gradeCode: String       // 01 : 일반 회원, 02 : 로얄회원, 03 골드회원, 04 플래티넘회원
                        ,private val genderCode: String
                        ,val age: String) {

        // 성별
        private val GenderCode = mutableMapOf(
            "M" to "남자",
            "F" to "여자",
            "X" to "성별 미지정"
        )

        /**
         * Null for any code other than M, F or X.
         */
        val gender: String?
            get() = GenderCode[genderCode]

        // 지역코드
        private val LocationCode: Array<String> = arrayOf("",
            "서울특별시", "부산광역시", "대구광역시", "대전광역시", "인천광역시", "광주광역시", "울산광역시",
            "경기도", "강원도", "충청북도", "충청남도", "전라북도", "전라남도", "경상북도", "경상남도",
            "제주도", "세종", "충북", "충남", "전북", "전남", "경북", "경남")

        val location: String?
            get() {
                // toInt throws NumberFormatException when the code is not a whole number; a
                // leading zero, as in 03, parses to 3.
                val index = locationCode.toInt()
                // Index 0 holds a placeholder, so only codes 1 to 23 map to a region name; 0 or 24
                // give null.
                return if (index in 1 until LocationCode.size) LocationCode[index] else null
            }

        // 회원 등급
        private val GradeCode: Array<String> = arrayOf("", "일반회원", "로얄회원", "골드회원", "플래티넘 회원")

        val grade: String?
            get() {
                val index = gradeCode.toInt()
                // Same rule as location: only codes 1 to 4 map to a label, so 02 gives the second
                // label and 05 gives null.
                return if (index in 1 until GradeCode.size) GradeCode[index] else null
            }
    }

    /**
     * Must follow initPush, since it reads the lateinit context and the receiver registered there.
     */
    fun deInit() {
        context.unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    /**
     * Order matters: the context and manager must be set before the channel and device calls,
     * which read them.
     */
    fun initPush(context: Context) {
        this.context = context
        manager = BelnoVexManager.getInstance(context)
        createNotificationChannel()
        setDevice()
        mReceiver = PushNotiReceiver()
        // Not exported, so only broadcasts from this app reach the receiver; PushService sends
        // them while the app is in the foreground.
        ContextCompat.registerReceiver(context, mReceiver, IntentFilter(Constants.STORY24_PUSH_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED)
        context.startService(Intent(context, PushService::class.java))
    }

    /**
     * Creates the channel whose id PushService uses for every notification, with the app name as
     * both name and description.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only on API 26+
            val name = context.getString(R.string.app_name)
            val description = context.getString(R.string.app_name)
            val channel = NotificationChannel(PushService.channelId, name, NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = description
            // Register the channel with the system
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun setDevice(){
        manager.setDevice(belnoVexResultListener)
    }

    fun requestUnReadPush(msgID: String, msgMode: String, labelCode: String){
        manager.checkPush(msgID, msgMode, labelCode, belnoVexResultListener)
    }

    fun setPushEnable(isOn: Boolean) {
        manager.setPushAlive(isOn, belnoVexResultListener)
    }

    fun setAdPushEnable(isOn: Boolean) {
        manager.setAdvertisePushEnable(isOn, belnoVexResultListener)
    }

    /**
     * Sets the server identity first; only on success does it send the tags and turn push on, and
     * on error nothing more is sent.
     */
    fun requestRegistID(info: PushInfo) {
        manager.setIdentity(info.id, object: NetworkUtility.ObjectListener {
            override fun onComplete(code: String?, message: String?, jsonObject: JSONObject?) {
                // Builds a comma list of age, gender and any known location and grade; age 30,
                // gender M, location 01 and grade 02 give "30, 남자, 서울특별시, 로얄회원".
                val builder = StringBuilder(info.age).apply {
                    append(", ${info.gender}")
                    info.location?.let { if (it.isNotEmpty()) append(", $it") }
                    info.grade?.let { if (it.isNotEmpty()) append(", $it") }
                }
                requestSetTag(builder.toString())
                setPushEnable(true)
            }
            override fun onError(code: String?, message: String?) {
                println("setIdentity onError code : $code")
                println("setIdentity onError message : $message")
            }
        })
    }

    fun requestSetTag(tags: String) {
        manager.setTag(tags, belnoVexResultListener)
    }

    /**
     * Removes the identity and, only on success, clears every tag; errors are only printed.
     */
    fun requestRemoveID() {
        manager.removeIdentity(object: NetworkUtility.ObjectListener {
            override fun onComplete(code: String?, message: String?, jsonObject: JSONObject?) {
                removeAllTag()
            }
            override fun onError(code: String?, message: String?) {
                print("requestRemoveID onError code : $code")
                print("requestRemoveID onError message : $message")
            }
        })
    }

    private fun removeAllTag() {
        manager.removeAllTag(belnoVexResultListener)
    }
}
