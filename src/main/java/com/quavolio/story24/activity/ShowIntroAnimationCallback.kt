/*
 * Hides the intro on the main activity once the intro animation it is registered on finishes
 * playing.
 */
package com.quavolio.story24.activity

import android.graphics.drawable.Drawable

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

class ShowIntroAnimationCallback(private val listener: ShowIntroListener) : Animatable2Compat.AnimationCallback() {
    override fun onAnimationEnd(drawable: Drawable) {
        listener.activity.hideIntro()
        super.onAnimationEnd(drawable)
    }
}
