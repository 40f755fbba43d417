/*
 * Event carrying a step id and its stored selection, posted by reload.
 */
package se.caldevio.android.kotlin.flow.steps.binary

class BinaryStepReload(val stepId: String, val selected: String?)
