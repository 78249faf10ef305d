/*
 * Drives the pager and the navigation that follow a VIZ capture, reading the shared flow, result
 * and session state from ReadIDDataRepository. The page list is worked out once from the flow's
 * result-visibility checks. navigateToNext chooses the screen after VIZ: Finish, or the NFC
 * fragment when the flow supports NFC and an access key exists. navigateBack chooses Finish, the
 * confirmation screen, or the scan screen. Both navigation methods do nothing when the repository
 * has no flow. Both also read the commit state through isSessionCommitted, so a committed session
 * always leads to Finish.
 */
package com.pelmelin.mrz.viewmodels

import com.pelmelin.core.R
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.events.NFCProcessStarted
import com.pelmelin.core.events.VIZProcessFinished
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.core.fragments.BasePagerFragment
import com.pelmelin.core.fragments.Finish
import com.pelmelin.core.repositories.FragmentClassRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.utils.ReflectionUtils
import com.pelmelin.core.viewmodels.NavigableViewModel
import com.pelmelin.mrz.UseCaseFactory
import com.pelmelin.mrz.fragments.VizConfirmationFragment
import com.pelmelin.mrz.fragments.VizPerformanceResultPageFragment
import com.pelmelin.mrz.fragments.VizPhotosResultPageFragment
import com.pelmelin.mrz.fragments.VizScanFragment
import com.pelmelin.mrz.fragments.VIZResultDataPageFragment
import com.pelmelin.mrz.usecases.LastPageHandler
import com.pelmelin.mrz.utils.getVIZResult
import com.pelmelin.mrz.utils.trackReadIDEvent
import com.pelmelin.mrz.utils.isVIZConfirmationNeeded
import com.pelmelin.mrz.utils.shouldShowVIZDataResult
import com.pelmelin.mrz.utils.shouldShowVIZPerformanceResult
import com.pelmelin.mrz.utils.shouldShowAnyVIZResult
import nl.galtatia.iddoc.connector.api.Committable
import nl.galtatia.mrtd.model.ReadIDSession

class VIZNavigationViewModel(
    private val repository: ReadIDDataRepository = ServiceLocator.readIDDataRepository,
    private val fragmentClassRepository: FragmentClassRepository = ServiceLocator.fragmentClassRepository,
    private val resetVIZDataUseCase: LastPageHandler = UseCaseFactory.createLastPageHandler()
) : NavigableViewModel() {

    companion object

    /**
     * Built once during construction, so later changes in the repository do not add or remove
     * pages. Pages are appended in the order photos, data, performance, with the third arguments
     * 1, 2 and 3 following that order.
     */
    val pages = buildPages()

    private fun buildPages(): List<BasePagerFragment.Page> =
        ArrayList<BasePagerFragment.Page>().apply {
            val flow = repository.flow
            val result = repository.getVIZResult()

            if (flow.shouldShowAnyVIZResult(result)) {
                add(BasePagerFragment.Page(
                    R.string.readid_photos,
                    VizPhotosResultPageFragment::class.java,
                    1
                ))
            }

            if (flow.shouldShowVIZDataResult(result)) {
                add(BasePagerFragment.Page(
                    R.string.readid_data,
                    VIZResultDataPageFragment::class.java,
                    2
                ))
            }

            // Unlike the other two pages, this check takes no VIZ result and depends only on the
            // flow.
            if (flow.shouldShowVIZPerformanceResult()) {
                add(BasePagerFragment.Page(
                    R.string.readid_performance,
                    VizPerformanceResultPageFragment::class.java,
                    3
                ))
            }
        }

    fun navigateToNext() {
        // VIZProcessFinished is tracked before the target is chosen, so it is recorded on every
        // branch, including the NFC one.
        repository.flow?.also { flow ->
            flow.trackReadIDEvent(VIZProcessFinished())

            val navigationRequest =
                when {
                    // This branch is checked first, so a committed session or a required fallback
                    // goes to Finish even when NFC would otherwise be possible.
                    isSessionCommitted(repository.readIDSession) || repository.isFallbackRequired ->
                        NavigationRequest.NextToFragment(Finish::class.java)

                    // NFCProcessStarted is tracked before the fragment lookup, so the event is
                    // recorded even if no NFC fragment class is registered.
                    flow is NFCFlowInterface && repository.nfcAccessKey != null -> {
                        flow.trackReadIDEvent(NFCProcessStarted())

                        // A null lookup result makes the whole when expression null for this
                        // branch.
                        fragmentClassRepository.getFragmentClass(ReflectionUtils.NFC.NFC)?.let { nfcFragmentClass ->
                            NavigationRequest.NextToFragment(nfcFragmentClass)
                        }
                    }

                    else -> NavigationRequest.NextToFragment(Finish::class.java)
                }
            // When the request is null, no navigation happens and the user stays on the current
            // screen.
            if (navigationRequest != null) {
                navigateTo(navigationRequest)
            }
        }
    }

    fun navigateBack() {
        repository.flow?.also { flow ->
            val targetFragmentClass = 
                if (isSessionCommitted(repository.readIDSession)) {
                    flow.trackReadIDEvent(VIZProcessFinished())

                    Finish::class.java
                } else if (flow.isVIZConfirmationNeeded(repository.getVIZResult(), repository.lastPageType)) {
                    VizConfirmationFragment::class.java
                } else {
                    // The last page is reverted through LastPageHandler before returning to the
                    // scan screen, and only on this branch.
                    resetVIZDataUseCase.revertLastPage()

                    VizScanFragment::class.java
                }
            
            navigateTo(NavigationRequest.BackToFragment(targetFragmentClass))
        }
    }

    /**
     * Null and non-Committable sessions count as uncommitted. For a Committable session, every
     * status except UNCOMMITTED counts as committed.
     */
    private fun isSessionCommitted(session: ReadIDSession?) =
        session is Committable && session.commitStatus != Committable.CommitStatus.UNCOMMITTED
}
