/*
 * Watches Glide's load of the intro GIF: on success it limits the GIF to one loop and hides the
 * intro when that loop ends; on failure it hides the intro at once.
 */
package com.quavolio.story24.activity

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ShowIntroListener(val activity: MainActivity) : RequestListener<GifDrawable> {
    override fun onResourceReady(
        resource: GifDrawable?,
        model: Any?,
        target: Target<GifDrawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        resource?.let {
            it.setLoopCount(1)
            it.registerAnimationCallback(ShowIntroAnimationCallback(this))
        }
        // Returning false lets Glide still deliver the GIF to its target.
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<GifDrawable>?,
        isFirstResource: Boolean
    ): Boolean {
        activity.hideIntro()
        return false
    }
}
