/*
 * Koin module that provides the ColumnViewBuilders map FiveColumnView injects. Each content class
 * points to one builder instance.
 */
package se.caldevio.android.kotlin.screen.ui.view.fivecolumn.builders

import org.koin.dsl.module
import se.caldevio.android.kotlin.screen.model.fivecolumn.Badge
import se.caldevio.android.kotlin.screen.model.fivecolumn.ColumnDateTimePicker
import se.caldevio.android.kotlin.screen.model.fivecolumn.Text
import se.caldevio.android.kotlin.screen.model.fivecolumn.Toggle
import se.caldevio.android.kotlin.screen.model.fivecolumn.UserPortrait

/**
 * One builder per content type registered in ColumnContent.gsonFactory.
 */
val fiveColumnModule = module {
    // single: all rows share one lookup and the same builder instances. Lookup uses the exact
    // content class, so a subclass of these types finds no builder and throws.
    single {
        ColumnViewBuilders(
            mapOf(
                Text::class.java to TextColumnBuilder(),
                Badge::class.java to BadgeColumnBuilder(),
                Toggle::class.java to ToggleColumnBuilder(),
                UserPortrait::class.java to UserPortraitColumnBuilder(),
                ColumnDateTimePicker::class.java to DateTimePickerColumnBuilder()
            )
        )
    }
}
