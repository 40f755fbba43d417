package se.caldevio.android.kotlin.flex

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import se.caldevio.android.kotlin.flex.models.FlexFragmentData

/**
 * The type that a flex fragment class keeps its data as: the T of the FlexFragment<T> it extends,
 * or FlexFragmentData when T is left open.
 */
open class FlexFragmentWithArgsDataType(fragmentClass: Class<*>) {
    val type: Type = dataTypeOf(fragmentClass)

    private fun dataTypeOf(fragmentClass: Class<*>): Type {
        var current: Class<*>? = fragmentClass
        while (current != null) {
            val superType = current.genericSuperclass
            if (superType is ParameterizedType && superType.rawType == FlexFragment::class.java) {
                val argument = superType.actualTypeArguments[0]
                return if (argument is Class<*> || argument is ParameterizedType) argument else FlexFragmentData::class.java
            }
            current = current.superclass
        }
        return FlexFragmentData::class.java
    }
}

/**
 * Reads what FlexFragmentWithArgsDataType wrote.
 */
class FlexFragmentArgsDataType(fragmentClass: Class<*>) : FlexFragmentWithArgsDataType(fragmentClass)

/**
 * Any subtype of FlexFragmentData, whatever fragment holds it: the JSON names its subtype.
 */
open class FlexFragmentWithAnyArgsDataType(@Suppress("UNUSED_PARAMETER") fragmentClass: Class<*>) {
    val type: Type = FlexFragmentData::class.java
}

/**
 * Reads what FlexFragmentWithAnyArgsDataType wrote.
 */
class FlexFragmentAnyArgsDataType(fragmentClass: Class<*>) : FlexFragmentWithAnyArgsDataType(fragmentClass)
