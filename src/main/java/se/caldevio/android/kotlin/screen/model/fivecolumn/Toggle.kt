package se.caldevio.android.kotlin.screen.model.fivecolumn

import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.screen.model.input.InputColumnContent

/**
 * @param active Whether the toggle is active/toggled on or not.
 * @param action Action to perform when the toggle is activated/deactivated by the user.
 * @param inactiveColor Color of the toggle when in its inactive state.
 * @param activeColor Color of the toggle when in its active state.
 * @param enabled Whether the toggle is enabled/tappable.
 *
 * @param inputId ID used to identify this toggle; it is also used as the key of its input value.
 *
 */
data class Toggle(
    var active: Boolean = false,
    val action: Action? = null,
    val inactiveColor: DynamicColor = defaultInactiveColor,
    val activeColor: DynamicColor = defaultActiveColor,
    val enabled: Boolean? = null,
    val inputId: String? = null
) : ColumnContent(), InputColumnContent {

    /**
     * Every toggle built with the default colors shares these instances.
     */
    companion object {
        val defaultInactiveColor = DynamicColor(ColorReference.uiIdle)
        val defaultActiveColor = DynamicColor(ColorReference.primary)
    }

    /**
     * With no inputId the key is null.
     */
    override val key: String?
        get() = inputId

    override fun value() = active

    override fun update(value: Any?, isToggle: Boolean): ColumnContent {
        // Anything other than a Boolean true, including null, switches the toggle off, and
        // isToggle is ignored. The instance is changed in place and returned, so no copy is made.
        active = value as? Boolean == true

        return this
    }
}
