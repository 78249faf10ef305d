/*
 * Shows a swipeable carousel of NFC reading instructions, with a row of indicator dots below the
 * pager; the pages depend on the document type. bindViewData builds the adapter and the dots, and
 * attachAdapter then gives that adapter to the pager. Every page change, from a swipe or from the
 * D-pad key listener, goes through setPosition. setPosition wraps the index, stores it in
 * currentPosition, posts a sync that makes the adapter show only the selected page, and updates
 * the dots. Accessibility announcements depend on the adapter's firstPageOnly flag, which stays
 * true until a page other than the first has been synced.
 */
package com.pelmelin.nfc.components

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.pelmelin.nfc.R
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.configuration.UIResources.ReadIDColor
import com.pelmelin.core.utils.ColorUtils
import com.pelmelin.nfc.animations.CarouselAnimationView
import com.pelmelin.nfc.animations.DeviceCaseCarouselView
import com.pelmelin.nfc.animations.DocumentPhoneAnimation
import com.pelmelin.nfc.animations.InsideBackCoverCarouselView
import com.pelmelin.nfc.animations.PhotoPageCarouselView
import com.pelmelin.nfc.animations.VerticalPhoneAnimation
import com.pelmelin.nfc.databinding.ViewInstructionCarouselBinding
import com.pelmelin.nfc.viewmodels.NFCAnimationViewData
import nl.galtatia.nfclocation.DocNFCLocation

internal class InstructionCarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val binding: ViewInstructionCarouselBinding =
        ViewInstructionCarouselBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Registered in init and again on each attach, and removed on detach.
     */
    private val pageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // This only posts the adapter sync, so the isFirstPageOnly check below still reflects
            // selections synced before this call.
            setPosition(position)
            // Get the RecyclerView from the ViewPager2
            val recyclerView = binding.carouselPager.getChildAt(0) as RecyclerView
            // The holder is null when the page has not been laid out yet; the safe cast then gives
            // a null scrollView, and nothing is focused.
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
            val insView = viewHolder as? CarouselAdapter.CarouselViewHolder
            val scrollView =
                insView?.instructionView?.findViewById<View>(R.id.carouselScrollView)
            // While only the first page has been synced, the scroll view's delegate in the adapter
            // does the announcing. After that, focus is moved here explicitly so screen readers
            // land on the new page.
            if (adapter?.isFirstPageOnly == false && scrollView != null) {
                // Focus and announce the scroll view after a short delay
                scrollView.postDelayed({
                    focusAndAnnounce(scrollView)
                }, 100)
            }
        }

        // Moves input focus and accessibility focus to the view, then sends the focused event so
        // screen readers pick it up.
        private fun focusAndAnnounce(view: View) {
            view.requestFocus()
            view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
        }
    }

    /**
     * Wraps out-of-range indices so D-pad navigation cycles: with 3 pages, -1 becomes 2 and 3
     * becomes 0.
     */
    private fun setPosition(position: Int) {
        var newPosition = position
        // Without an adapter there is no item count to wrap against, so the position stays
        // unchanged.
        val adapter = adapter ?: return
        val itemCount = adapter.itemCount
        if (newPosition < 0) {
            newPosition = itemCount - 1
        } else if (newPosition >= itemCount) {
            newPosition = 0
        }
        currentPosition = newPosition
        // Posted, so the adapter and pager update on a later main-thread pass, after the current
        // page callback or key event returns.
        postSyncPosition()
        updateProgressIndicator()
    }

    /**
     * Only key-down events move the page, so one press advances once. Every branch returns false,
     * so the event is never consumed and the scroll view still handles the key itself.
     */
    private val keyListener = View.OnKeyListener { view, keyCode, event ->
        if (event.action != KeyEvent.ACTION_DOWN) {
            return@OnKeyListener false
        }
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                setPosition(currentPosition - 1)
                false
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                setPosition(currentPosition + 1)
                false
            }
            else -> false
        }
    }
    /**
     * Kept across bindViewData calls, so a rebind returns to the same page when it still exists,
     * or wraps to 0.
     */
    private var currentPosition = 0
    /**
     * Created by bindViewData and cleared on detach; while it is null, setPosition and
     * syncPosition do nothing.
     */
    private var adapter: CarouselAdapter? = null

    init {
        binding.carouselPager.registerOnPageChangeCallback(pageChangeCallback)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Unregistering first keeps the callback from being registered twice, since init already
        // registered it.
        binding.carouselPager.unregisterOnPageChangeCallback(pageChangeCallback)
        binding.carouselPager.registerOnPageChangeCallback(pageChangeCallback)
        // Announced 100 ms after each attach.
        postDelayed({ announceInitialHint() }, 100)
    }

    /**
     * Detaching drops the callback and the adapter; bindViewData has to run again before the view
     * can be reused. The callback is registered again when this view is attached again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding.carouselPager.unregisterOnPageChangeCallback(pageChangeCallback)
        binding.carouselPager.setAdapter(null)
        adapter = null
    }

    private fun announceInitialHint() {
        announceForAccessibility(resources.getString(com.pelmelin.core.R.string.readid_carousel_initial_accessibility_hint))
    }

    /**
     * Pushes the stored position into the adapter, which rebinds every page to show only the
     * selected one, then moves the pager to that page.
     */
    private fun syncPosition() {
        adapter?.let { adapter ->
            adapter.setSelectedPosition(currentPosition)
            binding.carouselPager.setCurrentItem(currentPosition)
        }
    }

    private fun postSyncPosition() {
        post {
            syncPosition()
        }
    }

    /**
     * Only detaches the adapter from the pager; the stored adapter remains, so attachAdapter can
     * put it back without rebuilding it.
     */
    fun clearAdapter() {
        binding.carouselPager.setAdapter(null)
    }

    /**
     * Must run before attachAdapter, which uses the adapter stored here. Each call builds a fresh
     * adapter, so the pages are recreated from viewData.
     */
    fun bindViewData(viewData: NFCAnimationViewData) {
        val adapter = CarouselAdapter(viewData, keyListener)
        val itemCount = adapter.itemCount
        // Stored before the setPosition call at the end, which returns early without an adapter.
        this.adapter = adapter

        // Keeping every page offscreen means every holder exists, so the show and hide calls in
        // onBindViewHolder reach every page. The adapter always yields at least two pages, so the
        // limit is at least 2.
        binding.carouselPager.offscreenPageLimit = itemCount

        val uiResources = viewData.uiResources
        binding.llCarouselProgress.setBackgroundColor(
            uiResources.get(
                context,
                ReadIDColor.BACKGROUND_COLOR
            )
        )
        // clear old values
        binding.llCarouselProgress.removeAllViews()
        // Add a indicator for each page
        if (itemCount > 1) {
            val indicatorDimensions =
                resources.getDimensionPixelSize(R.dimen.readid_carousel_progress_indicator_size)
            val indicatorMarginStart =
                resources.getDimensionPixelSize(com.pelmelin.core.R.dimen.readid_margin)
            for (i in 0 until itemCount) {
                addIndicator(viewData.uiResources, indicatorDimensions, i, indicatorMarginStart)
            }
        }
        // initialise the position
        setPosition(currentPosition)
    }

    /**
     * Each dot gets a tint list built from the normal and selected indicator colors, so toggling
     * isSelected in updateProgressIndicator switches its color.
     */
    private fun addIndicator(
        resources: UIResources,
        size: Int,
        index: Int,
        marginStart: Int
    ) {
        val indicator = View(context).apply {
            setBackgroundResource(R.drawable.readid_instruction_carousel_indicator)
            backgroundTintList = ColorUtils.getColorStateList(
                context,
                resources,
                ReadIDColor.CAROUSEL_INDICATOR_COLOR,
                ReadIDColor.CAROUSEL_INDICATOR_SELECTED_COLOR
            )
            layoutParams = ViewGroup.MarginLayoutParams(size, size)
        }
        binding.llCarouselProgress.addView(indicator)
        if (index > 0) {
            // The params are read back from the view after addView, because the parent may replace
            // them with its own params type when adding.
            val layoutParams = indicator.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.marginStart = marginStart
        }
    }

    /**
     * Attaches the adapter created in bindViewData to the pager
     */
    fun attachAdapter() {
        binding.carouselPager.setAdapter(adapter)
    }

    /**
     * Selects only the dot whose index equals currentPosition; with 3 dots and position 2, only
     * the third dot is selected.
     */
    private fun updateProgressIndicator() {
        val container = binding.llCarouselProgress
        container.children.forEachIndexed { index, view ->
            view.isSelected = index == currentPosition
        }
    }

    /**
     * Adapter for pages of the instructions
     */
    private class CarouselAdapter(
        private val viewData: NFCAnimationViewData,
        private val keyListener: View.OnKeyListener
    ) :
        RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder>() {

        /**
         * Fixed at construction; its size is the item count and its order is the page order.
         */
        private val pageTypes: List<PageType2>
        private var selectedPosition = 0
        /**
         * Becomes false the first time a nonzero position is selected, and never returns to true
         * for this adapter.
         */
        private var firstPageOnly = true

        init {
            // Card-type documents get two pages. Every other type gets up to five, with the photo
            // and back pages dropped when the chip location is PASSPORT_INNER_BACK_MIDDLE, which
            // leaves three.
            pageTypes = when (viewData.internalDocumentType) {
                InternalDocumentType.IDENTITY_CARD_TD1,
                InternalDocumentType.IDENTITY_CARD_TD2,
                InternalDocumentType.IDENTITY_CARD,
                InternalDocumentType.EU_DRIVING_LICENCE,
                InternalDocumentType.DRIVING_LICENCE ->
                    listOf(
                        PageType2.SIDE_VIEW,
                        PageType2.SLIDE
                    )

                else -> {
                    listOfNotNull(
                        PageType2.SIDE_VIEW,
                        PageType2.SLIDE,
                        PageType2.REMOVE_COVER,
                        PageType2.PASSPORT_PHOTO_PAGE.takeIf { viewData.docNfcReadInstruction.location != DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE },
                        PageType2.PASSPORT_BACK_PAGE.takeIf { viewData.docNfcReadInstruction.location != DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE },
                    )
                }
            }
        }

        override fun getItemCount() = pageTypes.size

        /**
         * The enum ordinal is the view type, and onCreateViewHolder maps it back with entries, so
         * both sides stay consistent if PageType2 is reordered.
         */
        override fun getItemViewType(position: Int) = pageTypes[position].ordinal

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselViewHolder {
            val context = parent.context
            val pageType = PageType2.entries[viewType]
            val instructionView = when (pageType) {
                PageType2.SIDE_VIEW -> DocumentPhoneAnimation(context)
                PageType2.SLIDE -> VerticalPhoneAnimation(context)
                PageType2.REMOVE_COVER -> DeviceCaseCarouselView(context)
                PageType2.PASSPORT_PHOTO_PAGE -> PhotoPageCarouselView(context)
                PageType2.PASSPORT_BACK_PAGE -> InsideBackCoverCarouselView(context)
            }
            instructionView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            instructionView.setAnimationViewData(viewData)
            // Every page view must contain carouselScrollView; the non-null assertion throws
            // otherwise.
            val scrollView = instructionView.findViewById<View>(R.id.carouselScrollView)!!
            ViewCompat.setAccessibilityDelegate(scrollView, object : AccessibilityDelegateCompat() {
                override fun sendAccessibilityEvent(host: View, eventType: Int) {
                    super.sendAccessibilityEvent(host, eventType)
                    // When the scroll view gains accessibility focus and the user has not left the
                    // first page, this announces a hint such as page 1 of 5, from selectedPosition
                    // + 1 and itemCount.
                    if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED && firstPageOnly) {
                        val message = context.getString(com.pelmelin.core.R.string.readid_carousel_page_hint, selectedPosition + 1, itemCount)
                        host.announceForAccessibility(message)
                    }
                }
            })
            // One shared listener, so arrow keys on any page's scroll view move the whole
            // carousel.
            scrollView.setOnKeyListener(keyListener)

            return CarouselViewHolder(instructionView)
        }

        val isFirstPageOnly: Boolean
            get() = firstPageOnly

        /**
         * Only the selected page is shown; every other bound page is hidden.
         */
        override fun onBindViewHolder(holder: CarouselViewHolder, position: Int) {
            if (selectedPosition == position) {
                holder.instructionView.show()
            } else {
                holder.instructionView.hide()
            }
        }

        fun setSelectedPosition(selectedPosition: Int) {
            this.selectedPosition = selectedPosition
            // Selecting 0 keeps the flag true, selecting 2 sets it false, and a later return to 0
            // leaves it false.
            this.firstPageOnly = firstPageOnly && selectedPosition == 0
            // Redraw adapter items
            notifyDataSetChanged()
        }

        internal class CarouselViewHolder(val instructionView: CarouselAnimationView) :
            RecyclerView.ViewHolder(instructionView)
    }

    /**
     * Page kinds in display order for non-card documents; the ordinals double as RecyclerView view
     * types.
     */
    private enum class PageType2 {
        /**
         * Page with phone and document
         */
        SIDE_VIEW,
        /**
         * Page with phone in vertical position
         */
        SLIDE,
        /**
         * Shown by DeviceCaseCarouselView; only non-card documents get this page.
         */
        REMOVE_COVER,
        /**
         * Open the passport photo page
         */
        PASSPORT_PHOTO_PAGE,
        /**
         * Open the passport on the last page
         */
        PASSPORT_BACK_PAGE
    }
}
