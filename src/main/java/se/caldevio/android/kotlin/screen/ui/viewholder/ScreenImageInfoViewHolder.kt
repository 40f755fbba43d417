/*
 * Shows one image-info row by passing a part's image name, title and subtitle to the ImageInfoView
 * inside the inflated layout, with no click handling.
 */
package se.caldevio.android.kotlin.screen.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import se.caldevio.android.R
import se.caldevio.android.kotlin.screen.model.ImageInfoPart
import se.caldevio.android.kotlin.view.ImageInfoView

class ScreenImageInfoViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        const val VIEW_TYPE: Int = 43

        fun create(parent: ViewGroup): ScreenImageInfoViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.view_holder_screen_image_info, parent, false)
            return ScreenImageInfoViewHolder(view)
        }
    }

    fun setup(part: ImageInfoPart) {
        // The view is looked up by id on every setup call rather than kept in a field, and all
        // three values go to it by name.
        itemView.findViewById<ImageInfoView>(R.id.imageInfoView).setup(imageName = part.imageName, title = part.title, subtitle = part.subtitle)
    }

}
