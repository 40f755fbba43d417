/*
 * Asks the Play review API for a review flow and, once that async request succeeds, launches the
 * flow on the given activity. Both steps run through Task listeners, so the function returns at
 * once.
 */
package se.caldevio.android.kotlin.common.store

import android.app.Activity

import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

import se.caldevio.android.kotlin.common.log.RemoteLog

fun requestStoreReview(activity: Activity) {
    val manager = ReviewManagerFactory.create(activity)
    val request: Task<ReviewInfo> = manager.requestReviewFlow()
    request.addOnCompleteListener { task ->
        if (task.isSuccessful) {
            val reviewInfo: ReviewInfo = task.result
            val flow: Task<Void> = manager.launchReviewFlow(activity, reviewInfo)
            // Only launch failures are logged; a successful launch gets no callback here.
            flow.addOnFailureListener { e ->
                RemoteLog.w(
                    TAG,
                    "Failed to launch review flow",
                    e
                )
            }
        } else {
            // Only ReviewException carries an error code, so any other failure is logged with
            // reviewErrorCode=null.
            val reviewErrorCode: Int? = (task.exception as? ReviewException)?.errorCode
            RemoteLog.w(TAG, "Failed to request review flow reviewErrorCode=$reviewErrorCode")
        }
    }
}

private const val TAG = "StoreReview"
