package se.caldevio.android.kotlin.screen.model

import android.graphics.Color
import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

/**
 * One row of a server screen. Each part type has its own view type and creates and binds its own
 * view holder. Parts of the org.json generation keep their background as a color int, the Gson
 * ones as a DynamicColor.
 */
abstract class ScreenPart {

    abstract val id: String

    abstract val bgColor: Any?

    open val accessibilityInfo: AccessibilityInfo? get() = null

    abstract val viewType: Int

    /**
     * Set by the screen before binding; Gson skips it.
     */
    @Transient
    var actionListener: ScreenActionViewHolder.Listener? = null

    /**
     * The background as a color int, from either kind of bgColor; null when none is set.
     */
    val backgroundColor: Int?
        get() = when (val color = bgColor) {
            is DynamicColor -> color.value
            is Int -> color
            else -> null
        }

    abstract fun create(parent: ViewGroup): RecyclerView.ViewHolder

    abstract fun bind(viewHolder: RecyclerView.ViewHolder)

    /**
     * Partial bind; parts that do not use payloads bind in full.
     */
    open fun bind(viewHolder: RecyclerView.ViewHolder, payloads: List<Any>) = bind(viewHolder)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScreenPart || other.javaClass != javaClass) return false
        return id == other.id && bgColor == other.bgColor && viewType == other.viewType
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (bgColor?.hashCode() ?: 0)
        result = 31 * result + viewType
        return result
    }

    companion object {
        /**
         * Background of a part that sets none: see-through, so the screen background shows.
         */
        val defaultFallbackColor: DynamicColor
            get() = DynamicColor(Color.TRANSPARENT)

        /**
         * Told when the screen JSON holds a part, block or content type this app does not know;
         * that element is replaced by its factory's default.
         */
        val listener = RuntimeTypeAdapterFactory.Listener { baseType, label, json ->
            Log.w("ScreenPart", "Unknown ${baseType.simpleName} type '$label': $json")
        }
    }
}
