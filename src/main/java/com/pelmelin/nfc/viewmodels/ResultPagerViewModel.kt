/*
 * Supplies the result pager screen with its title and its list of tabs, both computed once from
 * the shared NFC data repository when the view model is built. The title follows the internal
 * document type, and the tabs follow the current flow and session. Both button handlers request
 * navigation to the Finish screen.
 */
package com.pelmelin.nfc.viewmodels

import androidx.annotation.StringRes
import com.pelmelin.core.R
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.fragments.BasePagerFragment
import com.pelmelin.core.fragments.Finish
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.viewmodels.NavigableViewModel
import com.pelmelin.nfc.fragments.DataResultPageFragment
import com.pelmelin.nfc.fragments.SecurityResultPageFragment
import com.pelmelin.nfc.utils.getNfcResult
import com.pelmelin.nfc.utils.shouldShowResultScreen
import com.pelmelin.nfc.utils.shouldShowSecurity

class ResultPagerViewModel @JvmOverloads constructor(
    private val repository: ReadIDDataRepository = ServiceLocator.readIDDataRepository
) : NavigableViewModel() {

    /**
     * Resolved once during construction, so later changes to the repository's document type do not
     * update it.
     */
    @StringRes
    val titleResId: Int = resolveTitleResId()

    /**
     * Built once during construction, with the data page before the security page; the list is
     * empty when neither page applies.
     */
    val pages: List<BasePagerFragment.Page> = createPages()

    fun onNextClicked() {
        navigateTo(NavigationRequest.NextToFragment(Finish::class.java))
    }

    /**
     * Unlike onNextClicked, this sends a back request, though both requests target the Finish
     * screen.
     */
    fun onBackClicked() {
        navigateTo(NavigationRequest.BackToFragment(Finish::class.java))
    }

    @StringRes
    private fun resolveTitleResId(): Int {
        val type = repository.internalDocumentType
        // Any type without its own branch falls back to the passport title; for example, a TD1 or
        // TD2 card shows the identity card title.
        return when (type) {
            InternalDocumentType.PASSPORT -> R.string.readid_nfc_result_title_passport
            InternalDocumentType.IDENTITY_CARD_TD1,
            InternalDocumentType.IDENTITY_CARD_TD2,
            InternalDocumentType.IDENTITY_CARD -> R.string.readid_nfc_result_title_identity_card
            InternalDocumentType.EU_DRIVING_LICENCE,
            InternalDocumentType.DRIVING_LICENCE -> R.string.readid_nfc_result_title_driving_licence
            else -> R.string.readid_nfc_result_title_passport
        }
    }

    private fun createPages(): List<BasePagerFragment.Page> {
        val pages = mutableListOf<BasePagerFragment.Page>()
        val readIDSession = repository.readIDSession
        val flow = repository.flow

        // The data page checks the flow, the session and the NFC result, while the security page
        // depends on the flow alone.
        if (shouldShowResultScreen(flow, readIDSession, repository.getNfcResult())) {
            pages += BasePagerFragment.Page(
                R.string.readid_data,
                DataResultPageFragment::class.java
            )
        }

        if (shouldShowSecurity(flow)) {
            pages += BasePagerFragment.Page(
                R.string.readid_security,
                SecurityResultPageFragment::class.java
            )
        }

        return pages
    }

}
