/*
 * Extension form of StringUtil.nullOrEmpty, callable on any nullable string.
 */
package se.caldevio.android.kotlin.util

import se.caldevio.android.utils.StringUtil

fun String?.nullOrEmpty(): Boolean = StringUtil.nullOrEmpty(this)
