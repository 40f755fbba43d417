/*
 * Snapshot of one step's loading flag and selection, stored and posted by set.
 */
package se.caldevio.android.kotlin.flow.steps.binary

class BinaryStepState(val stepId: String, val loading: Boolean, val selected: String?)
