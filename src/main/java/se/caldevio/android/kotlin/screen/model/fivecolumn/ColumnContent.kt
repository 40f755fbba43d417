package se.caldevio.android.kotlin.screen.model.fivecolumn

import se.caldevio.android.kotlin.screen.model.ScreenPart
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

/**
 * What one column of a five-column row shows; the JSON "type" field picks the kind.
 */
abstract class ColumnContent {

    companion object {
        /**
         * An unknown kind becomes an empty Text, so one new content type does not drop the row.
         */
        fun gsonFactory(): RuntimeTypeAdapterFactory<ColumnContent> =
            RuntimeTypeAdapterFactory.of(ColumnContent::class.java, "type", ScreenPart.listener, Text())
                .registerSubtype(Text::class.java, "text")
                .registerSubtype(Badge::class.java, "badge")
                .registerSubtype(Toggle::class.java, "toggle")
                .registerSubtype(UserPortrait::class.java, "user_portrait")
                .registerSubtype(ColumnDateTimePicker::class.java, "column_date_time_picker")
    }
}

/**
 * The mandatory middle column of a row.
 */
data class CenterColumn<T : ColumnContent>(
    val content: T
)

/**
 * An optional column beside the center one.
 */
data class SideColumn<T : ColumnContent>(
    val content: T
)
