/*
 * Forwards any object to the shared EventBus instance for its subscribers.
 */
package se.caldevio.android.kotlin

import se.caldevio.android.utils.EventBus

fun post(any: Any) {
    EventBus.getInstance().post(any)
}
