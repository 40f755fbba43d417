/*
 * Builds a row of tappable image items from a RatingInputPart and shows an optional error message
 * for it. setup clears the previous views, then creates one ImageView per item, chains them
 * horizontally in a ConstraintLayout and picks each drawable with setItemDrawable. A click redraws
 * every view in ratings against the clicked item's id, fires the item's action, reports the id to
 * the input listener and re-evaluates the error. Each view's tag holds its item, and both
 * setItemDrawable and the click handler rely on it. For accessibility, the container presents
 * itself as a RatingBar with range and state info.
 */
package se.caldevio.android.kotlin.screen.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.databinding.ViewRatingInputBinding
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.extension.applyMargins
import se.caldevio.android.kotlin.extension.gone
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.RatingInputPart
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.input.InputEvent
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.util.image.ImageLoader

/**
 * Vertical LinearLayout that hosts the inflated rating layout; Koin supplies the image loader,
 * font and localized strings.
 */
class RatingInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), KoinComponent {

    private val imageLoader by inject<ImageLoader>()
    private val appFont by inject<AppFont>()
    private val language by inject<Language>()

    /**
     * Views in the same order as the part's items, so a position here matches an index into items;
     * the click handler walks it to redraw all items.
     */
    private val ratings = ArrayList<ImageView>()

    /**
     * Passing this as the parent attaches the inflated layout directly to this view.
     */
    private val binding = ViewRatingInputBinding.inflate(LayoutInflater.from(context), this)

    init {
        orientation = VERTICAL
    }

    /**
     * Can run again on the same view; everything is rebuilt from ratingInputPart each time.
     */
    fun setup(
        ratingInputPart: RatingInputPart,
        inputListener: ScreenInputEvent,
        actionViewHolder: ScreenActionViewHolder?
    ) {
        binding.ratingLayout.applyMargins(ratingInputPart.margins)
        ratingInputPart.bgColor?.let { setBackgroundColor(it.value) }
        // Clearing both the layout and ratings first keeps a repeated setup from stacking old
        // views or redrawing stale ones on click.
        binding.ratingLayout.removeAllViews()
        ratings.clear()

        defineAccessibilityAsRatingBar(binding.ratingLayout, ratingInputPart)
        setupErrorMessage(ratingInputPart.margins)
        updateError(ratingInputPart)

        ratingInputPart.items.mapIndexed { index, item ->
            ImageView(context).apply {
                tag = item
                scaleType = ImageView.ScaleType.FIT_CENTER
                // 1-based position, also used to chain each view to its neighbours
                id = index + 1
                // Falls back from the active image's label to the idle image's label, then to the
                // raw itemId.
                contentDescription = item.activeImage.accessibilityLabel ?: item.idleImage.accessibilityLabel ?: item.itemId
                ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
                    override fun onInitializeAccessibilityNodeInfo(
                        host: View,
                        info: AccessibilityNodeInfoCompat
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        info.roleDescription = language.getString("accessibility_rating_component")
                    }
                })

                // Initial drawable comes from the part's own selectedItemId.
                setItemDrawable(this, ratingInputPart.selectedItemId, ratingInputPart.isExclusive, index, ratingInputPart.items)

                // Views become clickable only when the part has an inputId and is not read-only;
                // otherwise they only display the rating.
                ratingInputPart.inputId?.let { inputId ->
                    if (!ratingInputPart.readOnly) {
                        setOnClickListener { viewClicked ->
                            ratingInputPart.isDirty = true
                            ratingInputPart.isTouched = true
                            // The item is read back from the view's tag, which setItemDrawable
                            // also depends on.
                            val item = viewClicked.tag as RatingInputPart.Item

                            item.action?.let { actionViewHolder?.actionListener?.onAction(ActionEvent(this, it)) }

                            // Example with items A, B, C, D and a click on C: in non-exclusive
                            // mode A and B (indexes 0 and 1, below 2) and C are active and D is
                            // idle; in exclusive mode only C is active.
                            ratings.mapIndexed { index, starImageView ->
                                setItemDrawable(
                                    starImageView,
                                    item.itemId,
                                    ratingInputPart.isExclusive,
                                    index,
                                    ratingInputPart.items
                                )
                            }
                            inputListener.inputEventListener?.onInputUpdate(InputEvent(inputId, item.itemId, false))

                            // Re-checked after every click so the message follows the part's
                            // current error state.
                            updateError(ratingInputPart)
                        }
                    }
                }

                ratings.add(this)

                // The view must be added before its layoutParams are read, because the
                // ConstraintLayout only supplies its own LayoutParams type on addView; before that
                // the cast would yield null.
                binding.ratingLayout.addView(this)

                (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    // A width of 0 means match constraints, so each item stretches between its
                    // neighbours, and constrainMaxWidth below caps it at the item's size.
                    width = 0
                    height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                    setMargins(
                        DpUtil.pxFromDp(context, item.margins.leading),
                        DpUtil.pxFromDp(context, item.margins.top),
                        DpUtil.pxFromDp(context, item.margins.trailing),
                        DpUtil.pxFromDp(context, item.margins.bottom)
                    )
                    layoutParams = this
                }
                // Cloning picks up the constraints of every view added so far, so applying this
                // set does not drop earlier links. Linking END to id + 1 before that view exists
                // is resolved when the next iteration adds it and applies again.
                ConstraintSet().apply {
                    clone(binding.ratingLayout)
                    connect(
                        id,
                        ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.TOP
                    )
                    connect(
                        id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM
                    )

                    constrainMaxWidth(id, DpUtil.pxFromDp(context, item.size.width))

                    // The first item anchors to the parent start and each later one to the
                    // previous item's end. With three items, 1 links to the parent and 2, 2 links
                    // to 1 and 3, and 3 links to 2 and the parent.
                    if (id == 1) {
                        connect(
                            id,
                            ConstraintSet.START,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.START
                        )
                    } else {
                        connect(
                            id,
                            ConstraintSet.START,
                            id - 1,
                            ConstraintSet.END
                        )
                    }

                    // Only the last item, whose id equals the item count, anchors to the parent
                    // end. A single item is anchored on both sides to the parent.
                    if (id == ratingInputPart.items.size) {
                        connect(
                            id,
                            ConstraintSet.END,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.END
                        )
                    } else {
                        connect(
                            id,
                            ConstraintSet.END,
                            id + 1,
                            ConstraintSet.START
                        )
                    }
                    // The packed style is set on both ends of the chain so the items sit together
                    // instead of spreading out.
                    if (id == 1 || id == ratingInputPart.items.size) {
                        setHorizontalChainStyle(id, ConstraintSet.CHAIN_PACKED)
                    }

                    applyTo(binding.ratingLayout)
                }
            }
        }
    }

    private fun setupErrorMessage(margins: Margins) {
        // The error text uses the app's regular font, the alert color and a 13sp size, with the
        // same margins as the rating row.
        binding.errorMessage.typeface = appFont.regular
        binding.errorMessage.setTextColor(ColorReference.alert)
        binding.errorMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        binding.errorMessage.applyMargins(margins)
    }

    private fun updateError(ratingInputPart: RatingInputPart) {
        // Shown only when the part is in an error state and has a message; otherwise it is removed
        // from the layout.
        if (ratingInputPart.isInErrorState && ratingInputPart.error != null) {
            binding.errorMessage.text = ratingInputPart.error
            binding.errorMessage.visible()
        } else {
            binding.errorMessage.gone()
        }
    }

    /**
     * An item is active if it is the selected one, or, when not exclusive, if it comes before the
     * selected one. A null or unknown selectedItemId gives an index of -1, which leaves every item
     * idle.
     */
    private fun setItemDrawable(
        imageView: ImageView,
        selectedItemId: String?,
        isExclusive: Boolean,
        index: Int,
        items: List<RatingInputPart.Item>
    ) {
        val item = imageView.tag as RatingInputPart.Item
        if (selectedItemId == item.itemId) {
            imageLoader.load(imageView, item.activeImage, item.size)
        } else {
            val selectedItemIndex = items.indexOfFirst { it.itemId == selectedItemId }
            if (!isExclusive && index < selectedItemIndex) {
                imageLoader.load(imageView, item.activeImage, item.size)
            } else {
                imageLoader.load(imageView, item.idleImage, item.size)
            }
        }
    }

    /**
     * Makes the container read as one rating control. The node is built from the part's
     * selectedItemId each time it is requested.
     */
    private fun defineAccessibilityAsRatingBar(
        view: View,
        ratingInputPart: RatingInputPart
    ) {
        ViewCompat.setAccessibilityDelegate(
            view,
            object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfoCompat
                ) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    val currentSelectedIndex =
                        ratingInputPart.items.indexOfFirst { it.itemId == ratingInputPart.selectedItemId }
                    info.className = RatingBar::class.java.name
                    info.contentDescription = ratingInputPart.accessibilityLabel
                    info.roleDescription = language.getString("accessibility_rating_component")
                    // The range runs from 0 to the item count, and the current value is the
                    // selected index plus one. With five items and the third selected, it reads 3
                    // of 5, and with none selected it reads 0.
                    info.setRangeInfo(
                        AccessibilityNodeInfoCompat.RangeInfoCompat.obtain(
                            0,
                            0f,
                            ratingInputPart.items.size.toFloat(),
                            (currentSelectedIndex + 1).toFloat()
                        )
                    )
                    // The state shows the selected item's active label, or the part's no-selection
                    // label when nothing matches.
                    info.stateDescription =
                        if (currentSelectedIndex >= 0) ratingInputPart.items[currentSelectedIndex].activeImage.accessibilityLabel else ratingInputPart.noItemSelectedAccessibilityLabel
                    info.isFocusable = true
                }
            }
        )
    }
}
