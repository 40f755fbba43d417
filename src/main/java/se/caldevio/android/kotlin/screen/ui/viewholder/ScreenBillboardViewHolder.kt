/*
 * Binds a BillboardPart to a row that shows attributed text and up to five image slots placed
 * symmetrically around a centre slot. create inflates the layout and wraps it in a holder, and
 * setup then loads the images before applying the text. Images are filled in groups of one, three
 * or five, and each group fades in later than the one before it, so the row reveals from the
 * middle outward.
 */
package se.caldevio.android.kotlin.screen.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.screen.model.BillboardPart
import se.caldevio.android.kotlin.util.ImageUtil

class ScreenBillboardViewHolder private constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    private val textView: TextView = itemView.findViewById(R.id.textView)

    /**
     * Slot 3 is the centre, 2 and 4 are the inner pair and 1 and 5 are the outer pair, matching
     * the order in which setupImages fills them.
     */
    private val imageView1: ImageView = itemView.findViewById(se.caldevio.android.R.id.doctor_img_1)
    private val imageView2: ImageView = itemView.findViewById(se.caldevio.android.R.id.doctor_img_2)
    private val imageView3: ImageView = itemView.findViewById(se.caldevio.android.R.id.doctor_img_3)
    private val imageView4: ImageView = itemView.findViewById(se.caldevio.android.R.id.doctor_img_4)
    private val imageView5: ImageView = itemView.findViewById(se.caldevio.android.R.id.doctor_img_5)

    fun setup(part: BillboardPart) {
        setupImages(part.imageUrls)
        textView.setXMLAttributedText(part.attributedText)
    }

    // Fills the centre image first, then the surrounding pairs outward.
    private fun setupImages(imgs: ArrayList<String>) {

        // A group is hidden when the count is below its threshold. With 4 URLs the centre and
        // inner pair show, imgs[3] is ignored and the outer pair is GONE. With 0 URLs every slot
        // is hidden.
        if (imgs.size >= 1) {
            ImageUtil.setImageFromURL(imageView3, se.caldevio.android.R.drawable.placeholder_doctor, imgs[0])
            ImageUtil.fadeInImage(imageView3, 200)
        } else {
            imageView3.visibility = View.GONE
        }

        if (imgs.size >= 3) {
            ImageUtil.setImageFromURL(imageView4, se.caldevio.android.R.drawable.placeholder_doctor, imgs[1])
            ImageUtil.setImageFromURL(imageView2, se.caldevio.android.R.drawable.placeholder_doctor, imgs[2])

            // The delay of 400 sits between the centre's 200 and the outer pair's 600, which
            // staggers the reveal outward.
            ImageUtil.fadeInImage(imageView4, 400)
            ImageUtil.fadeInImage(imageView2, 400)
        } else {
            imageView4.visibility = View.GONE
            imageView2.visibility = View.GONE
        }

        if (imgs.size >= 5) {
            ImageUtil.setImageFromURL(imageView1, se.caldevio.android.R.drawable.placeholder_doctor, imgs[3])
            ImageUtil.setImageFromURL(imageView5, se.caldevio.android.R.drawable.placeholder_doctor, imgs[4])

            ImageUtil.fadeInImage(imageView1, 600)
            ImageUtil.fadeInImage(imageView5, 600)
        } else {
            imageView5.visibility = View.GONE
            imageView1.visibility = View.GONE
        }
    }


    companion object {

        const val VIEW_TYPE = 25

        /**
         * attachToRoot is false because RecyclerView attaches item views itself. Passing parent
         * still lets the root layout params from the XML be resolved.
         */
        fun create(parent: ViewGroup): ScreenBillboardViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(se.caldevio.android.R.layout.view_holder_screen_billboard, parent, false)
            return ScreenBillboardViewHolder(view)
        }
    }

}
