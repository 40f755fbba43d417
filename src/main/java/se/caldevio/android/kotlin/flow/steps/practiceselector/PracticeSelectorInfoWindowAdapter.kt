package se.caldevio.android.kotlin.flow.steps.practiceselector

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import se.caldevio.android.R

/**
 * The info window of a practice marker: the map's own frame around a row with the practice's name,
 * and its city after it when known. Tapping it picks the practice.
 */
class PracticeSelectorInfoWindowAdapter(private val context: Context) : GoogleMap.InfoWindowAdapter {

    override fun getInfoWindow(marker: Marker): View? = null

    override fun getInfoContents(marker: Marker): View {
        val view = LayoutInflater.from(context).inflate(R.layout.view_practice_information_row, null)
        view.findViewById<TextView>(R.id.textViewTitle).text =
            listOfNotNull(marker.title, marker.snippet).joinToString(", ")
        return view
    }
}
