package se.caldevio.android.kotlin.view.adapter

import androidx.collection.SimpleArrayMap
import androidx.recyclerview.widget.RecyclerView

/**
 * Implements generic StringId to StableId via a cached per-string counter
 */
abstract class StableIdAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    /**
     * Caches each string ID's derived value, so the same string always maps to the same item ID.
     */
    private val map = SimpleArrayMap<String, Long>()

    init {
        setHasStableIds(true)
    }

    abstract fun getStringId(position: Int): String

    override fun getItemId(position: Int): Long {
        if (!hasStableIds()) {
            return RecyclerView.NO_ID
        }
        val stringItemId = getStringId(position)
        if (!map.containsKey(stringItemId)) {
            // Assigns the next unused item ID, e.g. the first string seen gives item ID 0L.
            val key = map.size().toLong()
            map.put(stringItemId, key)
        }
        return map[stringItemId] ?: RecyclerView.NO_ID
    }
}
