package se.caldevio.android.kotlin.dynamicbranding.res.drawable.internal

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat

class DrawableUtil(private val context: Context) {

    /**
     * Loads a layer-list drawable and tints the layer with [layerId] in [color]. The drawable is
     * mutated first, so other users of the same resource keep their colors.
     */
    fun getAndTintLayer(@DrawableRes layerListRes: Int, @IdRes layerId: Int, @ColorInt color: Int): Drawable {
        val layers = ContextCompat.getDrawable(context, layerListRes)!!.mutate() as LayerDrawable
        layers.findDrawableByLayerId(layerId).setTint(color)
        return layers
    }
}
