/*
 * Keeps an optional FamilyUser and, once one is set, registers it with cookie managers for the
 * http and https subdomains of one domain. The companion holds fixed request codes and mutable
 * integer state values.
 */
package com.quavolio.story24.utils

import android.content.Context
import com.quavolio.appstore.familylogin.FamilyUser

class FamilyLoginManager(internal var mContext: Context) {
    private var mFamilyUser: FamilyUser? = null

    fun setFamilyUser(familyUser: FamilyUser?) {
        mFamilyUser = familyUser
    }

    fun getFamilyUser() = mFamilyUser

    /**
     * Does nothing until setFamilyUser has been given a non-null user.
     */
    fun addCookieManager() {
        if (mFamilyUser != null) {
            mFamilyUser!!.addCookieManager("https://*.bookshop.example")
            mFamilyUser!!.addCookieManager("http://*.bookshop.example")
        }
    }

    fun familyLoginLogin() {
    }

    fun familyLoginLogout() {
    }

    fun familyLoginLoginForce() {
    }

    companion object {
        val REQUEST_CODE_LOGIN = 1000

        val REQUEST_CODE_LOGOUT = 2000

        val REQUEST_CODE_LOGIN_FORCE = 3000

        //회원가입
        var FAMILY_LOGIN_REGIST = 0

        //미가입
        var FAMILY_LOGIN_UNREGIST = 1
        var CREMA_TAB_AUTO_LOGIN = 2

        var CREMA_TAB_AUTO_LOGIN_COOKIE_SYNC = 3
        var FAMILY_LOGOUT = 4
    }
}
