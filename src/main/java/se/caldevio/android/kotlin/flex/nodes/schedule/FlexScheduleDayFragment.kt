/*
 * Shows one schedule day either as an embedded screen or as a grid built from the day's
 * components. onCreate flattens the components into items, and the Adapter and Spanner both read
 * that shared list by position. The Spanner gives hour headers and info boxes the full grid width,
 * so slots fill the rows between them. Slot clicks read a navigation from the view's tag and pass
 * it to the parent schedule fragment.
 */
package se.caldevio.android.kotlin.flex.nodes.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.R
import se.caldevio.android.databinding.FragmentFlexScheduleDayBinding
import se.caldevio.android.kotlin.common.ui.BaseFragment
import se.caldevio.android.kotlin.extension.applyBottomNavigationInsetToView
import se.caldevio.android.kotlin.extension.gone
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.flex.nodes.schedule.viewpager.viewholder.FlexScheduleHourViewHolder
import se.caldevio.android.kotlin.flex.nodes.schedule.viewpager.viewholder.FlexScheduleInfoBoxViewHolder
import se.caldevio.android.kotlin.flex.nodes.schedule.viewpager.viewholder.FlexScheduleSlotViewHolder
import se.caldevio.android.helpers.LogHelper
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment
import se.caldevio.android.kotlin.tracker.SnowplowTracker

class FlexScheduleDayFragment : BaseFragment(), View.OnClickListener {

private var _binding: FragmentFlexScheduleDayBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding: FragmentFlexScheduleDayBinding get() = _binding!!

/**
 * Set only by newInstance; while it is null, onCreate builds no items and onCreateView shows an
 * empty grid.
 */
private var day: FlexScheduleDay? = null

/**
 * Lazy because resources need an attached context; it is first read while the layout manager is
 * built.
 */
private val gridSpans by lazy { resources.getInteger(R.integer.schedule_grid_spans) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
_binding = FragmentFlexScheduleDayBinding.inflate(inflater, container, false)
        val view = binding.root

val day = this.day
val screen = day?.screen
// A day with a screen shows that screen instead of the grid, and the adapter is never attached.
if (screen != null) {
binding.recyclerView.gone()
binding.scheduleScreenContainer.visible()

val screenFragment = ScreenFragment.create("")

// runOnCommit delays setupScreen until the transaction has added screenFragment.
childFragmentManager.beginTransaction()
                    .replace(R.id.scheduleScreenContainer, screenFragment)
                    .runOnCommit { screenFragment.setupScreen(screen) }
                    .commit()
        } else {
            binding.recyclerView.apply {
layoutManager = GridLayoutManager(this@FlexScheduleDayFragment.context, gridSpans).apply {
spanSizeLookup = Spanner()
                }
                adapter = this@FlexScheduleDayFragment.adapter
            }

binding.scheduleScreenContainer.gone()
binding.recyclerView.visible()
        }

return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
binding.recyclerView.applyBottomNavigationInsetToView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
// Drops the binding so the fragment does not hold the destroyed view hierarchy.
_binding = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
// Runs before onCreateView, so items is filled before the adapter is attached. An info box
// followed by an hour with two slots gives four items: box, hour, slot, slot. Other component
// types are skipped.
day?.let { day ->
items.clear()
day.components.forEach {
when(it) {
is FlexScheduleInfoBox -> {
items.add(Item(day.title, it))
                    }
is FlexScheduleHour -> {
items.add(Item(day.title, it))
it.slots.forEach { slot ->
items.add(Item(day.title, slot))
                        }
                    }
else -> {}
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
(day ?: arguments?.getSerializable(ARG_DAY))?.let { serializable ->
serializable as FlexScheduleDay
        }?.let { it.snowplowEvent }?.let { snowplowEvent ->
SnowplowTracker.get().track(snowplowEvent)
        }
    }

override fun onClick(v: View?) {
// Logs when the tag is not a FlexNavigation, and also when the parent is not a
// FlexScheduleFragment, because the safe call then yields null.
v?.tag?.let { it as? FlexNavigation }?.let { navigation ->
(parentFragment as? FlexScheduleFragment)?.navigate(navigation)
        } ?: LogHelper.d("FlexScheduleDay", "No navigation set when clicking on a Slot")
    }

private fun bindSlot(holder: FlexScheduleSlotViewHolder, position: Int) {
        val item = items[position]
        // Each bind helper returns without binding if the item's component does not match its
        // holder.
        val slot = item.component as? Slot ?: return

holder.setup(slot, this, item.day)
    }

private fun bindHeader(holder: FlexScheduleHourViewHolder, position: Int) {
        val item = items[position]
        val header = item.component as? FlexScheduleHour ?: return

holder.setup(header.title, item.day)
    }

private fun bindHours(holder: FlexScheduleInfoBoxViewHolder, position: Int) {
        val item = items[position]
        val hours = item.component as? FlexScheduleInfoBox ?: return

holder.setup(hours.text, hours.image, item.day)
    }

inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

// View types: 100 = hour, 101 = info box, 102 = slot
override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
when(viewType) {
101 -> FlexScheduleInfoBoxViewHolder.create(parent)
102 -> FlexScheduleSlotViewHolder.create(parent)
100 -> FlexScheduleHourViewHolder.create(parent)
else -> FlexScheduleSlotViewHolder.create(parent)
            }

/**
 * Must return the same codes that onCreateViewHolder maps. Code 0 falls back to a slot holder,
 * which bindSlot then leaves unbound.
 */
override fun getItemViewType(position: Int): Int =
when(items[position].component) {
is FlexScheduleInfoBox -> 101
is Slot -> 102
is FlexScheduleHour -> 100
else -> 0
            }

override fun getItemCount(): Int = items.size

override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = when {
holder is FlexScheduleInfoBoxViewHolder -> bindHours(holder, position)
holder is FlexScheduleSlotViewHolder -> bindSlot(holder, position)
holder is FlexScheduleHourViewHolder -> bindHeader(holder, position)
else -> {}
        }
    }

/**
 * day holds the day's title, which is passed to each holder.
 */
data class Item(val day: String, val component: Any)
val adapter = Adapter()
val items = arrayListOf<Item>()

inner class Spanner : GridLayoutManager.SpanSizeLookup() {
/**
 * With gridSpans 3, a header or info box takes a whole row, and up to three slots share each row
 * after it.
 */
override fun getSpanSize(position: Int): Int {
val item = items[position]
return when (item.component) {
is FlexScheduleHour -> gridSpans
is FlexScheduleInfoBox -> gridSpans
is Slot -> 1
else -> gridSpans
        }
}
}

companion object {
private const val ARG_DAY = "day"
fun newInstance(day: FlexScheduleDay) = FlexScheduleDayFragment().also {
it.day = day
        }
    }
}
