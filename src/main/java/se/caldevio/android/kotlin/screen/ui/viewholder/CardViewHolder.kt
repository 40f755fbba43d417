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
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.databinding.ViewHolderActivityCardBinding
import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.screen.model.Card
import se.caldevio.android.kotlin.util.DpUtil

open class CardViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView),
    View.OnClickListener {

    interface Listener {
        fun onClick(v: View, card: Card)
    }

    companion object {
        fun create(parent: ViewGroup): CardViewHolder {
            val context = parent.context
            val layoutInflater = LayoutInflater.from(context)
            val view = layoutInflater.inflate(R.layout.view_holder_activity_card, parent, false)
            return CardViewHolder(view)
        }
    }

    private val binding = ViewHolderActivityCardBinding.bind(itemView)
    private var card: Card? = null
    var listener: Listener? = null

    init {
        // Runs once, when the holder is created. setup never changes the width, so every bind
        // keeps the width worked out here.
        setWidth()
    }

    open fun setup(card: Card, cardHeight: Int, pageBackgroundColor: Int?, listener: Listener) {
        this.card = card
        this.listener = listener

        val mainLayout = binding.mainlayout
        // With no page colour, the background falls back to transparent. This also clears a colour
        // left by an earlier bind of a recycled holder.
        val colour =
            pageBackgroundColor ?: itemView.context.resources.getColor(R.color.transparent)
        mainLayout.setBackgroundColor(colour)

        // cardHeight is in dp and is turned into pixels for the layout params.
        binding.cardView.layoutParams.height = DpUtil.pxFromDp(itemView.context, cardHeight)

        // The same background colour serves as both content and mask, so the ripple stays inside
        // the card's own area.
        binding.cardParent.background = RippleDrawable(
            ColorStateList.valueOf(card.rippleColor),
            ColorDrawable(card.backgroundColor),
            ColorDrawable(card.backgroundColor)
        )

        itemView.setOnClickListener(this)

        val badgeValue = card.badgeValue
        // The badge is hidden when there is no value, so a recycled holder never shows an older
        // count.
        if (badgeValue != null) {
            binding.unreadBadge.visibility = View.VISIBLE
            binding.unreadBadge.text = badgeValue
            binding.unreadBadge.backgroundTintList =
                ColorStateList.valueOf(ColorReference.notification)
        } else {
            binding.unreadBadge.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        // Clicks before the first setup do nothing, because card is still null.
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
        // For a display 1080 px wide this gives 972 px. toInt drops the fraction. The params come
        // from inflating with the parent.
        itemView.layoutParams.width = (screenSize.widthPixels * 0.90).toInt()
    }

}
