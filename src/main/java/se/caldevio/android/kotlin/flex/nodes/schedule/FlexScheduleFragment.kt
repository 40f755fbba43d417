/*
 * Builds the schedule's view from its flex data: an optional tabs title, a hidden bottom layout,
 * and a view pager with one day fragment per day, whose tabs take the days' titles. The binding
 * exists only between onCreateView and onDestroyView.
 */
package se.caldevio.android.kotlin.flex.nodes.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import se.caldevio.android.databinding.FragmentFlexScheduleBinding
import se.caldevio.android.kotlin.extension.gone
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.flex.FlexFragment
import se.caldevio.android.kotlin.flex.models.FlexFragmentData

/**
 * A schedule node: one tab per day, each a FlexScheduleDayFragment; a slot tapped on a day runs
 * its navigation through this fragment.
 */
class FlexScheduleFragment : FlexFragment<FlexFragmentData.Schedule>() {

    private var _binding: FragmentFlexScheduleBinding? = null
    /**
     * Throws if read outside the view's lifetime.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFlexScheduleBinding.inflate(inflater, container, false)

        val title = flexData.tabsTitle
        // A null or blank title, such as "  ", hides the label.
        if (title.isNullOrBlank()) {
            binding.textViewTabsTitle.gone()
        } else {
            binding.textViewTabsTitle.text = title
            binding.textViewTabsTitle.visible()
        }
        // A schedule has no button of its own.
        binding.bottomLayout.gone()

        binding.viewPager.adapter = DaysAdapter(flexData.days)
        binding.tabs.setupWithViewPager(binding.viewPager)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view.
        _binding = null
    }

    /**
     * Pages are built on demand in childFragmentManager. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the day being shown is resumed.
     */
    private inner class DaysAdapter(private val days: List<FlexScheduleDay>) :
        FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int = days.size

        override fun getItem(position: Int): Fragment = FlexScheduleDayFragment.newInstance(days[position])

        override fun getPageTitle(position: Int): CharSequence = days[position].title
    }

    companion object {
        fun create(data: FlexFragmentData.Schedule): FlexScheduleFragment {
            return FlexScheduleFragment().withArgs(data)
        }
    }
}
