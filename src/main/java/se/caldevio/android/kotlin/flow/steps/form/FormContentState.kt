package se.caldevio.android.kotlin.flow.steps.form

import se.caldevio.android.kotlin.post

/**
 * The constructor value is stored without posting; only later assignments of loading are posted.
 */
internal class FormContentState(val path: String,
                                loading: Boolean,
                                val submitEndpoint: String? = null) {

    // Every change of the loading flag is posted on the event bus
    var loading = loading
        set(value) {
            // Stored before posting so receivers of this object read the new value. Assigning the
            // same value posts again.
            field = value
            post(this)
        }

}
