package com.quavolio.story24.utils

import android.util.Log

/**
 * 로그를 출력합니다...
 */
class Logger {
    companion object {
        // Log 단위
        var logShow = LogShowFlag.ALL

        /**
         * 로그를 출력합니다.
         *
         * @param logMsg 로그 메세지
         * @param tag 로그를 출력할 태그 값
         * @param flag 로그를 출력할 타입
         * */
        fun print(logMsg: String, tag: String = "YES24", flag: LogFlag = LogFlag.i) {
            // Any value other than ALL suppresses every level, so logging here is all or nothing.
            if (logShow != LogShowFlag.ALL) {
                return
            }

            when (flag) {
                LogFlag.i -> Log.i(tag, logMsg)
                // Re-enters print with the default flag, so verbose messages come out at info
                // level.
                LogFlag.v -> print(logMsg, tag)
                LogFlag.e -> Log.e(tag, logMsg)
                else -> {}
            }
        }

        /**
         * 로그를 출력합니다.
         *
         * @param logMsg 로그 메세지
         * @param tag 로그를 출력할 태그 값
         * @param flag 로그를 출력할 타입
         * */
        fun printDummy(logMsg: String, tag: String = "YES24", flag: LogFlag = LogFlag.i) {
            when (flag) {
                LogFlag.i -> Log.i(tag, logMsg)
                // Only v goes through print and its logShow check; i and e always log here.
                LogFlag.v -> print(logMsg, tag)
                LogFlag.e -> Log.e(tag, logMsg)
                else -> {}
            }
        }
    }
}
