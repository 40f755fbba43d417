package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.screen.model.input.InputPart
import se.caldevio.android.kotlin.screen.model.validation.InputValidator
import se.caldevio.android.kotlin.screen.model.validation.ValidatablePart
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenRatingInputViewHolder

/**
 * A rating: a row of items (stars, faces...) of which the user picks one. Unless exclusive, the
 * items before the picked one show as active too. Its input value is the picked item's id.
 */
data class RatingInputPart(
    override val id: String = "",
    override val bgColor: DynamicColor? = ScreenPart.defaultFallbackColor,
    override val inputId: String? = null,
    val items: List<Item> = emptyList(),
    var selectedItemId: String? = null,
    val isExclusive: Boolean = false,
    val readOnly: Boolean = false,
    val margins: Margins = Margins(0, 0, 0, 0),
    val accessibilityLabel: String? = null,
    val noItemSelectedAccessibilityLabel: String? = null,
    val validators: List<InputValidator.RegExInputValidator>? = null,
    @Transient override var isValid: Boolean = true,
    @Transient override var isDirty: Boolean = false,
    @Transient override var isTouched: Boolean = false,
) : ValidatablePart() {

    @Transient
    override val viewType: Int = 931426

    override val inputValidators: List<InputValidator>
        get() = validators.orEmpty()

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder = ScreenRatingInputViewHolder.create(parent)

    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenRatingInputViewHolder)?.setup(this, actionListener, inputEventListener)
    }

    /**
     * A String picks that item; anything else clears the choice.
     */
    override fun update(key: String, value: Any?, isToggle: Boolean): InputPart {
        if (key == inputId) selectedItemId = value as? String
        return this
    }

    override fun value(key: String): Any? = if (key == inputId) selectedItemId else null

    /**
     * One item: its image when active and when idle, size and margins (dp), and an action run
     * when it is picked.
     */
    data class Item(
        val itemId: String = "",
        val activeImage: RemoteImage = RemoteImage(),
        val idleImage: RemoteImage = RemoteImage(),
        val action: Action? = null,
        val margins: Margins = Margins(0, 0, 0, 0),
        val size: Size = Size(32, 32)
    )
}
