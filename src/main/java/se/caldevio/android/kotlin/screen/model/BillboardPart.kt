/*
 * Models a billboard screen part read from JSON, made of an id, an optional background colour, XML
 * attributed text and a list of image URLs. The companion's from builds it, create supplies a
 * ScreenBillboardViewHolder, and bind hands this part to that holder.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.json.JSONArray
import org.json.JSONObject

import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenBillboardViewHolder
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.string

data class BillboardPart(
        override val id: String,
        override val bgColor: Int?,
        val attributedText: XMLAttributedText?,
        val imageUrls: ArrayList<String>
) : ScreenPart() {

    override val viewType = 25

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder =
            ScreenBillboardViewHolder.create(parent)


    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenBillboardViewHolder)?.setup(this)
    }

    companion object {

        fun from(jsonObject: JSONObject): BillboardPart? {
            // A missing id discards the whole part; every other field has a fallback.
            val id = jsonObject.string("id") ?: return null
            val attributedText = XMLAttributedText.fromXml(jsonObject.optString("attributed_text"))
            val bgColor = Colors.get(jsonObject, "bg_color")
            val imageUrls = arrayListOf<String>()

            // A missing or non-array image_urls gives an empty list, and the range 0..-1 then runs
            // no iterations. Non-string entries are skipped, so ["a", 3] yields ["a"].
            val jsonImageArray = jsonObject.optJSONArray("image_urls") ?: JSONArray()
            (0..(jsonImageArray.length() - 1)).forEach {
                (jsonImageArray.get(it) as? String)?.let { url -> imageUrls.add(url) }
            }

            return BillboardPart(id, bgColor, attributedText, imageUrls)
        }
    }
}
