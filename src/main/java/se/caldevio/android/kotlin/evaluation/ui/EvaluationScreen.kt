/*
 * Request code tying store-review dialog results back to the evaluation fragment.
 */
package se.caldevio.android.kotlin.evaluation.ui

const val STORE_REVIEW_REQUEST_CODE = 343
