/*
 * Shared callback that just prints the result of a JavaScript evaluation.
 */
package com.quavolio.story24.activity

import android.webkit.ValueCallback

object  EvaluateJavascriptCallback : ValueCallback<String>{
    override fun onReceiveValue(s: String?) {
        println("compelete evaluateJavaScript : $s")
    }
}
