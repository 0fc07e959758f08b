package com.gartelix.modulehome.abc

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import kotlin.math.roundToInt

/** Image loading (Glide), reached as `ImageLoader.instance()`. */
class ImageLoader private constructor() {

    /** Loads url into imageView with its corners rounded by radiusDp (0 keeps them square). */
    fun loadImage(ctx: Context, imageView: ImageView, url: String?, radiusDp: Int) {
        val request = Glide.with(ctx).load(url)
        val radiusPx = (radiusDp * ctx.resources.displayMetrics.density).roundToInt()
        (if (radiusPx > 0) request.transform(RoundedCorners(radiusPx)) else request).into(imageView)
    }

    companion object {
        private val shared = ImageLoader()

        fun instance(): ImageLoader = shared
    }
}
