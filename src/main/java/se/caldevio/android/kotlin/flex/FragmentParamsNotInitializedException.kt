package se.caldevio.android.kotlin.flex

/**
 * Thrown when a flex fragment reads its data but its arguments hold none.
 */
object FragmentParamsNotInitializedException : IllegalStateException("Flex fragment params are not initialized")
