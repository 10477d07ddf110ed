/*
 * Starts the app process and keeps process-wide state that other code reads. onCreate stores the
 * singleton before anything can call context(), points Constants at a server, initialises
 * CommonLogic and the Kakao SDK, and registers this object as a process lifecycle observer. The
 * ON_START and ON_STOP callbacks keep isForeground in step with the whole app being visible or
 * hidden. The store checks derive from the fixed storeType value.
 */
package com.quavolio.story24.core

import android.content.Context
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.kakao.sdk.common.KakaoSdk
import com.quavolio.story24.R
import com.quavolio.story24.const_.Constants
import com.quavolio.story24.utils.CommonLogic

// ----------------------------------------------------------------------------
//  액티비티 스택 위치
// ----------------------------------------------------------------------------
var isMainActivity: Boolean = false

var activityStackPos = 0

class Story24Application : MultiDexApplication(), LifecycleObserver {

    companion object {

        /**
         * Set in onCreate; context() dereferences it with !!, so calling context() before onCreate
         * throws NullPointerException.
         */
        private var instance: Story24Application? = null

        /**
         * Starts true and is changed only by the lifecycle callbacks below, because the setter is
         * private.
         */
        var isForeground: Boolean = true
            private set

        val storeType: StoreType
            get() {
                // Fixed to PlayStore, so builtForPlayStore returns true and builtForOneStore
                // returns false.
                return StoreType.PlayStore
            }


        fun context(): Context {
            return instance!!.applicationContext
        }

        fun builtForPlayStore(): Boolean {
            return storeType == StoreType.PlayStore
        }

        fun builtForOneStore(): Boolean {
            return storeType == StoreType.OneStore
        }
    }

    @Transient
    private lateinit var mCon: Context

    override fun onCreate() {
        super.onCreate()

        Log.i(Constants.LOGTAG, "application oncreate")

        mCon = this
        instance = this
        Constants.setServer(Constants.isDev)

        CommonLogic.getInstance().init(this.applicationContext)

        // Observing ProcessLifecycleOwner makes ON_START and ON_STOP describe the whole app
        // entering the foreground or background, not any single activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        KakaoSdk.init(this, getString(R.string.kakao_app_key))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        isForeground = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        isForeground = true
    }

}
