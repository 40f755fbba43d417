/*
 * Presents a screen part whose content is a tree of blocks, always flattened through
 * Block.deepFlatten before use. Through that flat list it collects input ids and validators,
 * validates inputs, and reads and writes values by key. Validation stores its outcome in isValid
 * and refreshes each error block's visibility. The part binds itself to a ScreenBlocksViewHolder,
 * passing its action and input listeners along.
 */
package se.caldevio.android.kotlin.screen.model.blocks

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.ScreenPart
import se.caldevio.android.kotlin.screen.model.input.InputPart
import se.caldevio.android.kotlin.screen.model.validation.InputValidator
import se.caldevio.android.kotlin.screen.model.validation.ValidatablePart
import se.caldevio.android.kotlin.screen.model.validation.ValidationResult
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenBlocksViewHolder

data class BlocksPart(
    override val id: String = "",
    override val bgColor: DynamicColor? = ScreenPart.defaultFallbackColor,
    val content: Block = Block.EmptyBlock,
    @Transient
    override var isValid: Boolean = true,
    @Transient
    override var isDirty: Boolean = false,
    @Transient
    override var isTouched: Boolean = false
) : ValidatablePart() {

    @Transient
    override val viewType: Int = 931424

    /**
     * Ids follow flattened tree order and may include nulls.
     */
    override val inputIds: List<String?> get() = Block.deepFlatten(content)
        .filterIsInstance<Block.InputBlock>()
        .map { it.inputId }

    override val inputValidators: List<InputValidator> get() = Block.deepFlatten(content)
        .filterIsInstance<Block.ValidatableBlock>()
        .flatMap { it.inputValidators }

    override fun validate(
        inputId: String?,
        value: Any?,
        isSubmit: Boolean
    ): ValidationResult {
        val validations = Block.deepFlatten(content)
            .filterIsInstance<Block.ValidatableBlock>()
            .map {
                // A non-null inputId or value is applied to every validatable block, replacing
                // each block's own; when null, each block uses its own id or current value.
                val targetId = inputId ?: it.inputId
                val targetValue = value ?: it.value()
                it.validate(targetId, targetValue, isSubmit)
            }
        val failedValidations = validations.filterIsInstance<ValidationResult.Invalid>()

        isValid = failedValidations.isEmpty()
        // Each error block shows while the input it names is in its error state.
        Block.deepFlatten(content).filterIsInstance<Block.InputValidationError>().forEach { error ->
            Block.deepFlatten(content).filterIsInstance<Block.ValidatableBlock>().firstOrNull { it.inputId == error.inputId }
                ?.let { error.updateVisibility(error.inputId, it.isInErrorState, it.error) }
        }

        // With several failures, the first in flattened order is returned.
        return if (isValid) ValidationResult.Valid else failedValidations[0]
    }

    override fun needsValidation(key: String): Boolean {
        val blocks = Block.deepFlatten(content)
            .filterIsInstance<Block.ValidatableBlock>()

        if (blocks.isEmpty()) return false

        return blocks.any { it.key == key }
    }

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder {
        return ScreenBlocksViewHolder.create(parent)
    }

    /**
     * A holder of any other type is silently left unbound.
     */
    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenBlocksViewHolder)?.setup(
            blocksPart = this,
            actionListener = actionListener,
            inputEventListener = inputEventListener
        )
    }

    override fun update(
        key: String,
        value: Any?,
        isToggle: Boolean
    ): InputPart {
        // The map result is discarded and serves only to visit blocks; every input block with a
        // matching key is updated, including duplicates.
        Block.deepFlatten(content)
            .map { update(it, key, value, isToggle) }
        return this
    }

    override fun value(key: String): Any? {
        // Returns the first non-null value among input blocks with this key. A matching block
        // holding null is skipped, so a later block with the same key can supply the value.
        // Returns null if none matches.
        return Block.deepFlatten(content)
            .map {
                var value: Any? = null
                if (it is Block.InputBlock) {
                    if (it.key == key) {
                        value = it.value()
                    }
                }
                value
            }
            .filterNotNull()
            .firstOrNull()
    }

    private fun update(
        block: Block,
        key: String,
        value: Any?,
        isToggle: Boolean
    ) {
        if (block is Block.InputBlock) {
            if (block.key == key) {
                block.update(value, isToggle)
            }
        }
    }
}
