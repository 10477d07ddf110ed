package com.quavolio.story24.activity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

open class Yes24CommonActivity: AppCompatActivity() {
    /**
     * Set in onCreate; reading it earlier throws.
     */
    protected lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mContext = this     // this 자기자신 안드로이드 시스템 context  <- 고정값

        //this.supportActionBar : 이 값은 action bar를 return함
        supportActionBar?.hide()    // action bar 감춤
    }

    /**
     * The setting is static, so it affects every WebView in the process.
     */
    fun setEnableWbDebug(toEnable: Boolean) {
        // Below this level the call is skipped and the flag has no effect.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {       //19 -> 웹 디버깅 가능
            WebView.setWebContentsDebuggingEnabled(toEnable);
        }
    }
}
