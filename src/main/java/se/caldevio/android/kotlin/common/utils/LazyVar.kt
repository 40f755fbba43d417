package se.caldevio.android.kotlin.common.utils

import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Marker for a [LazyVar] whose value has neither been computed nor set yet.
 */
internal object UninitializedValue

/**
 * Property delegate that computes its value lazily on first read, like [lazy], but whose value
 * can also be set.
 */
internal class LazyVar<T : Any?, in V> constructor(initializer: () -> T, lock: Any? = null) : ReadWriteProperty<V,
	T>, Serializable {

	private var initializer: (() -> T)? = initializer

	@Volatile
	private var _value: Any? = UninitializedValue

	// final field is required to enable safe publication of constructed instance
	private val lock = lock ?: this

	var value: T
		get() {
			// Fast path without the lock; the volatile read sees a value once any thread has
			// stored it.
			val _v1 = _value
			if (_v1 !== UninitializedValue) {
				@Suppress("UNCHECKED_CAST")
				return _v1 as T
			}

			return synchronized(lock) {
				// Re-check under the lock so that racing first readers run the initializer at most
				// once.
				val _v2 = _value
				if (_v2 !== UninitializedValue) {
					@Suppress("UNCHECKED_CAST") (_v2 as T)
				} else {
					val typedValue = initializer!!()
					_value = typedValue
					// Dropping the initializer lets whatever it captured be collected.
					initializer = null
					typedValue
				}
			}
		}
		set(value) {
			// The setter takes the lock; a value set before the first read means the initializer
			// never runs.
			synchronized(lock) {
				_value = value
			}
		}

	fun isInitialized(): Boolean = _value !== UninitializedValue

	/**
	 * Checks the state first so that toString never triggers initialization.
	 */
	override fun toString(): String =
		if (isInitialized()) value.toString() else "Lazy value not initialized yet."

	override operator fun getValue(thisRef: V, property: KProperty<*>): T = value
	override operator fun setValue(thisRef: V, property: KProperty<*>, value: T) {
		this.value = value
	}
}
