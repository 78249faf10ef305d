/*
 * Shows a swipeable carousel of NFC-reading instruction animations with back and next buttons and
 * a row of dot indicators. setViewData builds a CarouselAdapter whose slide list depends on
 * document type and chip location, adds one dot per slide and re-applies the stored position.
 * Swipes (through the page callback) and button taps both go through setPosition, which wraps the
 * index, posts a pager sync and updates the dots at once. The adapter is held apart from the
 * pager, so attachAdapter must follow setViewData before any slide appears, and detaching from the
 * window clears both.
 */
package com.pelmelin.nfc.legacy.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.utils.ColorUtils
import com.pelmelin.nfc.R
import com.pelmelin.nfc.databinding.LegacyViewInstructionCarouselBinding
import com.pelmelin.nfc.legacy.animations.AnimatedInstructionView
import com.pelmelin.nfc.legacy.animations.PassportCoverInstruction
import com.pelmelin.nfc.legacy.animations.PassportLastPageInstruction
import com.pelmelin.nfc.legacy.animations.PassportPhotoPageInstruction
import com.pelmelin.nfc.legacy.animations.PhoneTapAnimation
import com.pelmelin.nfc.legacy.animations.SlideUpDownAnimation
import com.pelmelin.nfc.viewmodels.NFCAnimationViewData
import nl.galtatia.nfclocation.DocNFCLocation

internal class InstructionCarousel
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : RelativeLayout(context, attrs, defStyleAttr) {
        // Passing this as parent attaches the inflated layout straight into the carousel.
        private val binding =
            LegacyViewInstructionCarouselBinding.inflate(LayoutInflater.from(context), this)

        /* Pager */
        private val pageChangeListener =
            object : ViewPager2.OnPageChangeCallback() {
                // Routing swipes through setPosition keeps the dots and the adapter's shown slide
                // in step with the page the user landed on.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    setPosition(position)
                }
            }

        private var adapter: CarouselAdapter? = null
        private var position = 0

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // init has already registered the callback, so unregistering first stops a reattach
            // from adding a second registration.
            binding.carouselPager.unregisterOnPageChangeCallback(pageChangeListener)
            binding.carouselPager.registerOnPageChangeCallback(pageChangeListener)
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            binding.carouselPager.unregisterOnPageChangeCallback(pageChangeListener)
            // The built adapter is dropped too, so after reattaching, setViewData has to run again
            // before attachAdapter shows anything.
            binding.carouselPager.adapter = null
            adapter = null
        }

        init {
            binding.carouselPager.registerOnPageChangeCallback(pageChangeListener)
            binding.ibBack.setOnClickListener {
                // On the first slide this asks for -1, which setPosition wraps to the last slide.
                setPosition(binding.carouselPager.currentItem - 1)
            }
            binding.ibNext.setOnClickListener {
                setPosition(binding.carouselPager.currentItem + 1)
            }

            // Buttons stay hidden until setViewData finds more than one slide.
            setNavigationVisible(false)
        }

        // Keeps the previous position field, so calling this again stays on the same slide when it
        // still exists in the new list.
        internal fun setViewData(viewData: NFCAnimationViewData) {
            tintNavButtons(viewData.uiResources)
            val carouselAdapter = CarouselAdapter(viewData)
            adapter = carouselAdapter
            val slideCount = carouselAdapter.itemCount

            // Hide carousel buttons + progress if not needed
            setNavigationVisible(slideCount > 1)
            // Clearing first stops repeated calls from stacking extra dots.
            binding.llCarouselProgress.removeAllViews()

            // With a single slide no dots are added, matching the hidden buttons.
            if (slideCount > 1) {
                val size =
                    resources.getDimensionPixelSize(R.dimen.readid_carousel_progress_indicator_size)
                val margin = resources.getDimensionPixelSize(com.pelmelin.core.R.dimen.readid_margin)
                for (i in 0 until slideCount) {
                    addIndicator(viewData.uiResources, size, i, margin)
                }
            }

            // The old position is checked against the new slide count, e.g. a stored 4 with a
            // two-slide adapter becomes 0.
            setPosition(position)
        }

        // Gives the pager whatever setViewData last built, which is null if it never ran or the
        // view has since left the window.
        internal fun attachAdapter() {
            binding.carouselPager.adapter = adapter
        }

        internal fun detachAdapter() {
            binding.carouselPager.adapter = null
        }

        // Does nothing while no adapter exists. Any negative index goes to the last slide and any
        // index at or past the count goes to the first, e.g. with 5 slides -1 gives 4 and 5 gives
        // 0.
        private fun setPosition(position: Int) {
            adapter?.let {
                val itemCount = it.itemCount
                this.position =
                    if (position < 0) {
                        itemCount - 1
                    } else if (position >= itemCount) {
                        0
                    } else {
                        position
                    }

                // The pager change is posted, but the dots are updated right away.
                syncPager()
                updateIndicators()
            }
        }

        // One color state list covers normal, pressed and disabled looks for both buttons.
        private fun tintNavButtons(uiResources: UIResources) {
            val color =
                ColorUtils.getColorStateList(
                    context,
                    uiResources,
                    UIResources.ReadIDColor.ICON_BUTTON_COLOR,
                    UIResources.ReadIDColor.ICON_BUTTON_PRESSED_COLOR,
                    UIResources.ReadIDColor.ICON_BUTTON_DISABLED_COLOR,
                )
            binding.ibBack.imageTintList = color
            binding.ibNext.imageTintList = color
        }

        private fun addIndicator(
            uiResources: UIResources,
            size: Int,
            index: Int,
            margin: Int,
        ) {
            val indicator = View(context)
            indicator.setBackgroundResource(R.drawable.readid_instruction_carousel_indicator)
            // The selected color in this list is what makes the dot chosen by updateIndicators
            // stand out.
            indicator.backgroundTintList =
                ColorUtils.getColorStateList(
                    context,
                    uiResources,
                    UIResources.ReadIDColor.CAROUSEL_INDICATOR_COLOR,
                    UIResources.ReadIDColor.CAROUSEL_INDICATOR_SELECTED_COLOR,
                )

            indicator.layoutParams = ViewGroup.MarginLayoutParams(size, size)
            binding.llCarouselProgress.addView(indicator)
            // Only dots after the first get a start margin, so the margin appears between dots and
            // not before the row.
            if (index > 0) (indicator.layoutParams as ViewGroup.MarginLayoutParams).marginStart = margin
        }

        private fun setNavigationVisible(visible: Boolean) {
            binding.ibBack.visibility = if (visible) View.VISIBLE else View.GONE
            binding.ibNext.visibility = if (visible) View.VISIBLE else View.GONE
        }

        private fun syncPager() {
            // The posted block reads the position field when it runs, so a later setPosition
            // before then wins. It also skips work if the adapter was cleared in between.
            post {
                adapter?.let {
                    it.setSelectedPosition(position)
                    binding.carouselPager.setCurrentItem(position)
                }
            }
        }

        private fun updateIndicators() {
            // Child order matches slide order, since setViewData adds one dot per slide index.
            binding.llCarouselProgress.children.forEachIndexed { index, view ->
                view.isSelected = index == position
            }
        }

        private class CarouselAdapter(private val viewData: NFCAnimationViewData) :
            RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder>() {
            class CarouselViewHolder(
                val view: AnimatedInstructionView,
            ) : RecyclerView.ViewHolder(view)

            /**
             * Card and licence types get two slides; other types get three to five. A
             * PASSPORT_INNER_BACK_MIDDLE chip location drops the photo and back page slides,
             * leaving three.
             */
            private val slides: List<CarouselSlide> =
                when (viewData.internalDocumentType) {
                    InternalDocumentType.IDENTITY_CARD,
                    InternalDocumentType.IDENTITY_CARD_TD1,
                    InternalDocumentType.IDENTITY_CARD_TD2,
                    InternalDocumentType.EU_DRIVING_LICENCE,
                    InternalDocumentType.DRIVING_LICENCE,
                    -> listOf(
                        CarouselSlide.SIDE_VIEW,
                        CarouselSlide.SLIDE,
                    )
                    // The photo and back page slides are left out when the chip sits in the inner back cover
                    else -> listOfNotNull(
                        CarouselSlide.SIDE_VIEW,
                        CarouselSlide.SLIDE,
                        CarouselSlide.REMOVE_COVER,
                        CarouselSlide.PASSPORT_PHOTO_PAGE.takeIf { viewData.docNfcReadInstruction.location != DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE },
                        CarouselSlide.PASSPORT_BACK_PAGE.takeIf { viewData.docNfcReadInstruction.location != DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE },
                    )
                }

            /**
             * Only the slide at this index is shown; onBindViewHolder hides every other one.
             */
            private var selectedPosition = 0

            fun setSelectedPosition(position: Int) {
                selectedPosition = position
                notifyDataSetChanged() // to apply the new visibilities to all left, right, visible views
            }

            override fun getItemCount(): Int = slides.size

            /**
             * The enum ordinal doubles as the view type, so onCreateViewHolder can map it back
             * through CarouselSlide.entries and build one view class per slide kind.
             */
            override fun getItemViewType(position: Int) = slides[position].ordinal

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int,
            ): CarouselViewHolder {
                val context = parent.context

                val view: AnimatedInstructionView =
                    when (CarouselSlide.entries[viewType]) {
                        CarouselSlide.SIDE_VIEW -> PhoneTapAnimation(context)
                        CarouselSlide.SLIDE -> SlideUpDownAnimation(context)
                        CarouselSlide.REMOVE_COVER -> PassportCoverInstruction(context)
                        CarouselSlide.PASSPORT_PHOTO_PAGE -> PassportPhotoPageInstruction(context)
                        CarouselSlide.PASSPORT_BACK_PAGE -> PassportLastPageInstruction(context)
                    }
                view.layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // View data is set once at creation; binding only toggles visibility.
                view.setAnimationViewData(viewData)

                return CarouselViewHolder(view)
            }

            override fun onBindViewHolder(
                holder: CarouselViewHolder,
                position: Int,
            ) {
                // This runs on every bind, including the full rebind setSelectedPosition triggers,
                // so recycled views get the right visibility again.
                if (selectedPosition == position) {
                    holder.view.show()
                } else {
                    holder.view.hide()
                }
            }
        }

        // Declaration order fixes the ordinals used as view types, read by both getItemViewType
        // and onCreateViewHolder.
        private enum class CarouselSlide {
            SIDE_VIEW,
            SLIDE,
            REMOVE_COVER,
            PASSPORT_PHOTO_PAGE,
            PASSPORT_BACK_PAGE,
        }
    }
