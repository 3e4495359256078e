/*
 * Picasso calls transform with each loaded bitmap. The bitmap is cut to a centred square, then
 * painted through a clamped shader as an anti-aliased circle whose diameter is the shorter side.
 */
package com.valtaren.tv.helper

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Crops an image to the largest centred circle.
 */
class PicassoCircleTransformation : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val size = Math.min(source.width, source.height)
        // Example: 300x200 gives size 200 and offsets 50 and 0, so columns 50 to 249 and every row
        // are kept.
        val squared = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        if (squared != source) {
            source.recycle()
        }
        val result = Bitmap.createBitmap(size, size, source.config ?: Bitmap.Config.ARGB_8888)
        val paint = Paint()
        paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val radius = size / 2f
        Canvas(result).drawCircle(radius, radius, radius, paint)
        squared.recycle()
        return result
    }

    /**
     * Picasso keys cached results by this string, so every instance shares the same cache entries.
     */
    override fun key(): String = "circle"
}
