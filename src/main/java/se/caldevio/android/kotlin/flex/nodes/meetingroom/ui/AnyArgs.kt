package se.caldevio.android.kotlin.flex.nodes.meetingroom.ui

import se.caldevio.android.kotlin.flex.FlexFragmentAnyArgsDataType
import se.caldevio.android.kotlin.flex.FlexFragmentWithAnyArgsDataType

/**
 * The meeting room keeps its data as any FlexFragmentData, like FlexFragment.withAnyArgs.
 */
typealias WithAnyArgs = FlexFragmentWithAnyArgsDataType

typealias AnyArgs = FlexFragmentAnyArgsDataType
