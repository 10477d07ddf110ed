/*
 * Callback contract for VersionChecker: onComplete receives a non-empty version, and anything else
 * ends in onError.
 */
package com.quavolio.story24.utils

interface VersionCheckerListener {
    fun onComplete(version: String)
    fun onError()
}
