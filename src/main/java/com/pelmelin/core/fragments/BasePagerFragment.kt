package com.pelmelin.core.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.databinding.ReadidFragmentBasePagerBinding
import com.pelmelin.core.utils.ColorUtils

/**
 * A screen of tabbed pages, e.g. the result pages or the manual input pages.
 */
@Keep
abstract class BasePagerFragment : ScreenFragment() {

    /**
     * One tab: its label, the fragment shown and the position the view model knows it by.
     */
    @Keep
    class Page(
        @StringRes val labelRes: Int,
        val fragmentClass: Class<out Fragment>,
        val position: Int = 0,
    ) {
        /**
         * A page's id is the same number as its position.
         */
        val id: Int get() = position
    }

    private var _binding: ReadidFragmentBasePagerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; use outside that window throws.
     */
    private val binding get() = _binding!!

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            onTabSelected()
        }
    }

    /**
     * 0 when there is no view, the same as the first tab.
     */
    val currentItem: Int
        get() = _binding?.pager?.currentItem ?: 0

    /** Called when the user moves to another tab. */
    open fun onTabSelected() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ReadidFragmentBasePagerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Callback and adapter are let go while the binding still exists; _binding is cleared only
        // after super.
        binding.pager.unregisterOnPageChangeCallback(pageChangeCallback)
        binding.pager.adapter = null
        super.onDestroyView()
        _binding = null
    }

    /**
     * Needs the view; call after onCreateView.
     */
    fun setOffscreenPageLimit(limit: Int) {
        binding.pager.offscreenPageLimit = limit
    }

    /** Shows [pages] as tabs; with a single page the tab row is hidden. */
    fun setPages(pages: List<Page>) {
        val context = requireContext()
        // Passing this makes the pages child fragments of this screen.
        binding.pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = pages.size
            override fun createFragment(position: Int): Fragment =
                pages[position].fragmentClass.getConstructor().newInstance()
        }
        binding.pager.registerOnPageChangeCallback(pageChangeCallback)
        // attach() needs the pager's adapter, so the adapter is set first.
        TabLayoutMediator(binding.tabLayout, binding.pager) { tab, position ->
            tab.setText(pages[position].labelRes)
        }.attach()
        // One page, or none, hides both the tab row and its divider.
        val showTabs = pages.size > 1
        binding.tabLayout.visibility = if (showTabs) View.VISIBLE else View.GONE
        binding.tabRowDivider.visibility = if (showTabs) View.VISIBLE else View.GONE
        binding.tabLayout.setBackgroundColor(uiResources.get(context, UIResources.ReadIDColor.TAB_BACKGROUND_COLOR))
        binding.tabLayout.setSelectedTabIndicatorColor(uiResources.get(context, UIResources.ReadIDColor.TAB_SELECTED_COLOR))
        binding.tabLayout.tabTextColors = ColorUtils.getColorStateList(
            context, uiResources, UIResources.ReadIDColor.TAB_TEXT_COLOR, UIResources.ReadIDColor.TAB_SELECTED_TEXT_COLOR
        )
        binding.tabRowDivider.setBackgroundColor(uiResources.get(context, UIResources.ReadIDColor.TAB_DIVIDER_COLOR))
    }
}
