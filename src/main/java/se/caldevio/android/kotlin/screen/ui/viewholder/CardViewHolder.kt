/*
 * Shows one card in a RecyclerView in one of two ways: an old-generation Card with a ripple
 * background, a fixed height, an optional badge and a click callback, or a CardPart handed to the
 * injected CardPresenter, which can call back through the ICardView methods here to clear, style
 * and add child views inside cardParent. The constructor sets the width to 90% of the screen, and
 * the CardPart path replaces that with the full list width. Item fades are two-step:
 * animateItemAtIndex hides a child and queues it, and runAnimations then starts all queued fades
 * and empties the queue.
 */
package se.caldevio.android.kotlin.screen.ui.viewholder

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.databinding.ViewHolderActivityCardBinding
import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.screen.model.Card
import se.caldevio.android.kotlin.screen.model.EmbeddedMapPart
import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.card.CardPart
import se.caldevio.android.kotlin.screen.model.card.Item
import se.caldevio.android.kotlin.screen.model.fivecolumn.FiveColumnPart
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent
import se.caldevio.android.kotlin.screen.ui.view.card.CardPresenter
import se.caldevio.android.kotlin.screen.ui.view.card.ICardView
import se.caldevio.android.kotlin.screen.ui.view.fivecolumn.FiveColumnView
import se.caldevio.android.kotlin.util.DpUtil

/**
 * Holder of a card: an old-generation [Card] set up here, or a [CardPart] whose items the card
 * presenter draws into it.
 */
open class CardViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView),
    View.OnClickListener, ICardView, KoinComponent {

    /**
     * Gets clicks on the whole item view, together with the Card from the last Card setup.
     */
    interface Listener {
        fun onClick(v: View, card: Card)
    }

    companion object {
        /**
         * Inflates without attaching to the parent, because the RecyclerView attaches the view
         * itself.
         */
        fun create(parent: ViewGroup): CardViewHolder {
            val context = parent.context
            val layoutInflater = LayoutInflater.from(context)
            val view = layoutInflater.inflate(R.layout.view_holder_activity_card, parent, false)
            return CardViewHolder(view)
        }
    }

    private val binding = ViewHolderActivityCardBinding.bind(itemView)
    /**
     * Stays null until the Card setup runs, and onClick does nothing while it is null.
     */
    private var card: Card? = null
    var listener: Listener? = null
    private val presenter: CardPresenter by inject()
    /**
     * Pending fades, each a child view with its start delay in milliseconds. animateItemAtIndex
     * fills it and runAnimations empties it.
     */
    private val animations = mutableListOf<Pair<View, Int>>()

    init {
        // Runs once per holder, so the 90% width holds until the CardPart setup replaces it.
        setWidth()
    }

    /**
     * cardHeight is in dp and is turned into pixels (100 dp at density 2 gives 200 px). A null
     * page colour falls back to transparent.
     */
    open fun setup(card: Card, cardHeight: Int, pageBackgroundColor: Int?, listener: Listener) {
        this.card = card
        this.listener = listener

        val mainLayout = binding.mainlayout
        val colour =
            pageBackgroundColor ?: itemView.context.resources.getColor(R.color.transparent)
        mainLayout.setBackgroundColor(colour)

        binding.cardView.layoutParams.height = DpUtil.pxFromDp(itemView.context, cardHeight)

        // The ripple's content and mask are both the card's background colour, so the ripple stays
        // inside the card's filled area.
        binding.cardParent.background = RippleDrawable(
            ColorStateList.valueOf(card.rippleColor),
            ColorDrawable(card.backgroundColor),
            ColorDrawable(card.backgroundColor)
        )

        itemView.setOnClickListener(this)

        // A null badge value hides the badge. Otherwise the text is shown on the notification
        // colour.
        val badgeValue = card.badgeValue
        if (badgeValue != null) {
            binding.unreadBadge.visibility = View.VISIBLE
            binding.unreadBadge.text = badgeValue
            binding.unreadBadge.backgroundTintList =
                ColorStateList.valueOf(ColorReference.notification)
        } else {
            binding.unreadBadge.visibility = View.GONE
        }
    }

    /**
     * Draws a card part: as wide as the list, as high as its items.
     */
    fun setup(part: CardPart, actionListener: ScreenActionViewHolder.Listener?) {
        // Replaces the 90% screen width set in init.
        itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        binding.cardView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        binding.unreadBadge.visibility = View.GONE
        // The presenter gets this view before draw so that the draw calls land in this holder.
        presenter.setup(this)
        presenter.draw(part, actionListener, null)
    }

    /**
     * Removes every child of cardParent, including any embedded map views.
     */
    override fun clearViews() = binding.cardParent.removeAllViews()

    override fun setBackground(color: Int?) =
        binding.mainlayout.setBackgroundColor(color ?: itemView.context.getColor(R.color.transparent))

    override fun setCardBackground(color: Int, cornerRadius: Int) {
        // Drops the ripple drawable so that the card view's own colour and rounded corners show.
        binding.cardParent.background = null
        binding.cardView.setCardBackgroundColor(color)
        binding.cardView.radius = DpUtil.pxFromDp(itemView.context, cornerRadius.toFloat())
    }

    /**
     * The margins become padding of mainlayout, converted from dp, and are not layout margins.
     */
    override fun setMargins(margins: Margins) = with(margins) {
        binding.mainlayout.setPadding(dp(leading), dp(top), dp(trailing), dp(bottom))
    }

    override fun addFiveColumnView(
        item: Item.FiveColumn,
        position: Int,
        actionListener: ScreenActionViewHolder.Listener?,
        inputListener: ScreenInputEvent.Listener?,
        shouldAnimate: Boolean
    ): Int = add(FiveColumnView(itemView.context).apply {
        // Rebuilds the item as a FiveColumnPart. Its height wraps its content and no margins are
        // added around it.
        draw(FiveColumnPart(item.id, item.bgColor, item.columns, item.action, item.highlightColor, item.margins, item.minimumHeight), actionListener, inputListener)
    }, position, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun addLine(item: Item.Line, position: Int, shouldAnimate: Boolean): Int =
        add(View(itemView.context).apply { item.color?.let { setBackgroundColor(it.value) } }, position, dp(item.height), item.margins)

    override fun addSpace(item: Item.Space, position: Int, shouldAnimate: Boolean): Int =
        add(View(itemView.context).apply { item.bgColor?.let { setBackgroundColor(it.value) } }, position, dp(item.height))

    override fun addMap(item: Item.Map, position: Int, shouldAnimate: Boolean, actionListener: ScreenActionViewHolder.Listener?): Int {
        // The map holder is inflated against cardParent, and only its itemView is inserted, with
        // the item's height in dp.
        val map = ScreenEmbeddedMapViewHolder.create(binding.cardParent)
        map.setup(EmbeddedMapPart(item.id, null, item.height, item.pins, item.action, item.initialPosition, item.button), actionListener)
        return add(map.itemView, position, dp(item.height))
    }

    override fun animateItemAtIndex(index: Int, delay: Int) {
        // An index with no child returns null, so nothing is hidden or queued. A found child goes
        // invisible at once and stays so until runAnimations.
        binding.cardParent.getChildAt(index)?.let { it.alpha = 0f; animations.add(it to delay) }
    }

    override fun runAnimations(initialDelay: Int) {
        // Each view fades to full opacity after its own delay. The queue is cleared so that a
        // later call does not replay these fades.
        animations.forEach { (view, delay) -> view.animate().alpha(1f).setStartDelay(delay.toLong()) }
        animations.clear()
    }

    /**
     * Width always matches the parent. height arrives already in pixels or as WRAP_CONTENT, while
     * the margins are in dp. A negative position appends: with 3 children, -1 becomes index 3, and
     * that index is returned.
     */
    private fun add(view: View, position: Int, height: Int, margins: Margins = Margins(0, 0, 0, 0)): Int {
        val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height).apply {
            setMargins(dp(margins.leading), dp(margins.top), dp(margins.trailing), dp(margins.bottom))
        }
        val index = if (position < 0) binding.cardParent.childCount else position
        binding.cardParent.addView(view, index, LinearLayout.LayoutParams(params))
        return index
    }

    /**
     * Converts dp to pixels for this view's context.
     */
    private fun dp(value: Int): Int = DpUtil.pxFromDp(itemView.context, value)

    override fun onClick(v: View) {
        card?.let {
            listener?.onClick(v, it)
        }
    }

    // The card takes 90% of the screen width
    private fun setWidth() {
        val windowManager =
            itemView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val screenSize = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(screenSize)
        // For example, a screen 1080 px wide gives the card a width of 972 px.
        itemView.layoutParams.width = (screenSize.widthPixels * 0.90).toInt()
    }

}
