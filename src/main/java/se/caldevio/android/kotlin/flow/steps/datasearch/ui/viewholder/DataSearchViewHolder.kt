package se.caldevio.android.kotlin.flow.steps.datasearch.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.databinding.ViewHolderDataSearchBinding
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.flow.steps.datasearch.DataSearchItem

/**
 * A row of a data search (or practice search) list: the item's title, and its subtitle below when
 * it has one. The row carries its item as tag, and a tap on it goes to the listener.
 */
class DataSearchViewHolder private constructor(private val binding: ViewHolderDataSearchBinding) :
    RecyclerView.ViewHolder(binding.root), KoinComponent {

    private val appFont: AppFont by inject()

    init {
        binding.textViewTitle.typeface = appFont.bold
        binding.textViewSubtitle.typeface = appFont.regular
    }

    fun setup(item: DataSearchItem, listener: View.OnClickListener) {
        binding.textViewTitle.text = item.title
        binding.textViewSubtitle.text = item.subtitle
        binding.textViewSubtitle.isVisible = !item.subtitle.isNullOrEmpty()
        itemView.tag = item
        itemView.setOnClickListener(listener)
    }

    companion object {
        fun create(parent: ViewGroup): DataSearchViewHolder =
            DataSearchViewHolder(ViewHolderDataSearchBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
