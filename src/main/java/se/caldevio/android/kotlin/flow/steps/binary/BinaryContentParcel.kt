package se.caldevio.android.kotlin.flow.steps.binary

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * "title": "Title",
 * "subtitle": "Optional body copy",
 * "endpoint": "some_endpoint_URL",
 * "left_id": "some_id",
 * "left_button": "First Button Copy",
 * "left_button_tracker": { … },
 * "right_id": "some_other_id",
 * "right_button": "Second Button Copy",
 * "right_button_tracker": { … }
 */
@Parcelize
data class BinaryContentParcel(
    val endpoint: String,
    val title: String,
    val subtitle: String?,
    val leftId: String,
    val leftButton: String,
    val leftButtonTracker: CustomStructuredEvent?,
    val rightId: String,
    val rightButton: String,
    val rightButtonTracker: CustomStructuredEvent?
): Parcelable
