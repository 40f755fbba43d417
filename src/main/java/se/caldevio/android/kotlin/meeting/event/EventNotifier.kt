package se.caldevio.android.kotlin.meeting.event

import android.os.Handler
import android.os.Looper
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import se.caldevio.android.utils.EventBus

/**
 * A property whose every new value is posted on the app's event bus, on the main thread, so the
 * screens subscribed to its type hear of it.
 */
fun <T : Any> eventNotifier(initialValue: T): ObservableProperty<T> = object : ObservableProperty<T>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EventBus.get().post(newValue)
        } else {
            Handler(Looper.getMainLooper()).post { EventBus.get().post(newValue) }
        }
    }
}
