/*
 * Maps a page type to the pair of phone illustrations and the explanation text shown by the VIZ
 * instruction animation. It also carries the UI resources and play count that AnimationViewData
 * requires. The class only holds values: both lookups are pure functions of pageType, and neither
 * of them reads internalDocumentType. @Keep stops code shrinking from removing or renaming the
 * class.
 */
package com.pelmelin.mrz.viewmodels

import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.viewmodels.AnimationViewData
import com.pelmelin.mrz.R

/**
 * VIZ instructions view data that provides all the data required by the animation
 */
@Keep
data class VIZAnimationViewData(
    override val uiResources: UIResources,
    override val playCount: Int,
    val pageType: PageType,
    val internalDocumentType: InternalDocumentType
) : AnimationViewData {

    /**
     * Returns two drawable IDs chosen by pageType, the gray-named variant first and the
     * green-named one second. Page types not listed here, including IDENTITY_CARD_FRONT and
     * IDENTITY_CARD_BACK, fall to the else branch and get the passport MRZ pair. For example,
     * CNIS_FRONT yields the two-line identity card pair.
     */
    internal fun getPhoneImages(): Pair<Int, Int> {
        return when (pageType) {
            // MRZ
            PageType.PASSPORT_DATA_PAGE_FRONT -> Pair(
                R.drawable.readid_svg_phone_mrz_gray_passport,
                R.drawable.readid_svg_phone_mrz_green_passport
            )

            // Both visa types reuse the passport MRZ illustrations instead of having images of
            // their own.
            PageType.MACHINE_READABLE_VISA_TYPE_A, PageType.MACHINE_READABLE_VISA_TYPE_B -> Pair(
                R.drawable.readid_svg_phone_mrz_gray_passport,
                R.drawable.readid_svg_phone_mrz_green_passport
            )

            // TD1 backs use the full identity card MRZ images, while TD2 and CNIS fronts below use
            // the two-line variant.
            PageType.IDENTITY_CARD_TD1_BACK -> Pair(
                R.drawable.readid_svg_phone_mrz_gray_identity_card,
                R.drawable.readid_svg_phone_mrz_green_identity_card
            )

            PageType.IDENTITY_CARD_TD2_FRONT, PageType.CNIS_FRONT -> Pair(
                R.drawable.readid_svg_phone_mrz_gray_identity_card_2_lines,
                R.drawable.readid_svg_phone_mrz_green_identity_card_2_lines
            )

            PageType.DRIVING_LICENCE_FRONT, PageType.EU_DRIVING_LICENCE_FRONT -> Pair(
                R.drawable.readid_svg_phone_mrz_gray_driving_licence,
                R.drawable.readid_svg_phone_mrz_green_driving_licence
            )

            // VIZ
            PageType.PASSPORT_DATA_PAGE_BACK -> Pair(
                R.drawable.readid_svg_phone_no_mrz_gray_passport,
                R.drawable.readid_svg_phone_no_mrz_green_passport
            )

            // TD1 fronts, TD2 backs and CNIS backs all share the no-MRZ identity card images.
            PageType.CNIS_BACK, PageType.IDENTITY_CARD_TD1_FRONT, PageType.IDENTITY_CARD_TD2_BACK -> Pair(
                R.drawable.readid_svg_phone_no_mrz_gray_identity_card,
                R.drawable.readid_svg_phone_no_mrz_green_identity_card
            )

            PageType.DRIVING_LICENCE_BACK -> Pair(
                R.drawable.readid_svg_phone_no_mrz_gray_driving_licence,
                R.drawable.readid_svg_phone_no_mrz_green_driving_licence
            )

            else -> Pair(
                R.drawable.readid_svg_phone_mrz_gray_passport,
                R.drawable.readid_svg_phone_mrz_green_passport
            )
        }
    }

    /**
     * There is no else branch, so the when must cover every PageType value; adding a value to
     * PageType stops this from compiling until that value is mapped here. Unlike getPhoneImages,
     * IDENTITY_CARD_FRONT and IDENTITY_CARD_BACK get explicit texts here, and all strings come
     * from the core module's R class.
     */
    @StringRes
    internal fun getTextId(): Int {
        return when (pageType) {
            // MRZ
            PageType.PASSPORT_DATA_PAGE_FRONT -> com.pelmelin.core.R.string.readid_mrz_passport_data_page_front_explanation
            PageType.IDENTITY_CARD_FRONT, PageType.IDENTITY_CARD_TD1_FRONT, PageType.IDENTITY_CARD_TD2_FRONT,
            PageType.CNIS_FRONT -> com.pelmelin.core.R.string.readid_mrz_identity_card_front_explanation
            PageType.DRIVING_LICENCE_FRONT, PageType.EU_DRIVING_LICENCE_FRONT -> com.pelmelin.core.R.string.readid_mrz_driving_licence_front_explanation
            PageType.MACHINE_READABLE_VISA_TYPE_A, PageType.MACHINE_READABLE_VISA_TYPE_B -> com.pelmelin.core.R.string.readid_mrz_visa_explanation

            // VIZ
            PageType.PASSPORT_DATA_PAGE_BACK -> com.pelmelin.core.R.string.readid_mrz_passport_data_page_back_explanation
            PageType.IDENTITY_CARD_BACK, PageType.IDENTITY_CARD_TD1_BACK, PageType.IDENTITY_CARD_TD2_BACK,
            PageType.CNIS_BACK -> com.pelmelin.core.R.string.readid_mrz_identity_card_back_explanation
            PageType.DRIVING_LICENCE_BACK -> com.pelmelin.core.R.string.readid_mrz_driving_licence_back_explanation
        }
    }
}
