package se.caldevio.android.kotlin.screen.model

/**
 * Tag key shared by the factory and dataWithType. A payload field with this name is overwritten.
 */
internal const val VALUE_ADAPTER_FACTORY_TYPE = "action_value_adapter_factory_type"
