/*
 * Builds the document-type buttons for the selection screen from the active flow. When a button is
 * tapped, it records the choice in the shared ReadIDDataRepository and moves on to the VIZ
 * instructions screen or the scan screen. The buttons are computed once in init and delivered
 * through the buttons LiveData. The screen then drives onDocumentSelectionClicked, cancel and
 * resetDocumentData, and all navigation goes through navigateTo from NavigableViewModel.
 */
package com.pelmelin.mrz.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.events.DocumentSelectionClicked
import com.pelmelin.core.flows.base.DocumentTypeFlowInterface
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.VIZOnlyOnePageFlowInterface
import com.pelmelin.core.repositories.InstructionsRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.viewmodels.NavigableViewModel
import com.pelmelin.mrz.UseCaseFactory
import com.pelmelin.mrz.fragments.VizAnimationFragment
import com.pelmelin.mrz.fragments.VizScanFragment
import com.pelmelin.mrz.usecases.DocumentTypeSectionsUseCase
import com.pelmelin.mrz.utils.DocumentTypeGroup
import com.pelmelin.mrz.utils.trackReadIDEvent

internal class DocumentSelectionViewModel(
    private val readIDDataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository,
    private val instructionsRepository: InstructionsRepository = ServiceLocator.instructionsRepository,
    private val createDocumentSelectionButtonsUseCase: DocumentTypeSectionsUseCase = UseCaseFactory.createDocumentTypeSectionsUseCase()
) : NavigableViewModel() {

    /**
     * Pairs the grouped buttons with the flow's UI resources so that the screen receives both in a
     * single emission.
     */
    class DocumentSelectionState(
        val buttonModels: List<DocumentTypeGroup>,
        val uiResources: UIResources
    )

    private val mutableButtons = MutableLiveData<DocumentSelectionState>()
    val buttons: LiveData<DocumentSelectionState> = mutableButtons

    /**
     * Runs once per instance; with no flow in the repository nothing is posted and buttons holds
     * no value. postValue hands the state to the main thread, so observers see it only after the
     * current main-thread work finishes.
     */
    init {
        readIDDataRepository.flow?.also {
            mutableButtons.postValue(DocumentSelectionState(buildButtonModels(it), it.uiResources))
        }
    }

    private fun buildButtonModels(flow: Flow): List<DocumentTypeGroup> {
        // Branch order matters: a flow implementing both interfaces is treated as a
        // DocumentTypeFlowInterface. Any other flow type throws IllegalStateException, with the
        // flow's class name in the message.
        return when (flow) {
            is DocumentTypeFlowInterface -> createDocumentSelectionButtonsUseCase(
                InternalDocumentType.fromDocumentTypes(flow.allowedDocumentTypes)
            )
            is VIZOnlyOnePageFlowInterface -> createDocumentSelectionButtonsUseCase(
                InternalDocumentType.fromPageTypes(flow.allowedPageTypes)
            )
            else -> error("Unexpected flow: ${flow::class.java.simpleName}")
        }
    }

    fun onDocumentSelectionClicked(
        buttonModel: DocumentTypeGroup
    ) {
        // Without a flow the tap is ignored: no event is sent, the repository is not changed and
        // no navigation happens.
        val flow = readIDDataRepository.flow ?: return

        val internalDocumentTypes = buttonModel.internalDocumentTypes
        // Only the first type in the group is reported; first() throws NoSuchElementException if
        // the group holds no types.
        flow.trackReadIDEvent(DocumentSelectionClicked(internalDocumentTypes.first()))
        // Save the internal document types that the user selected
        readIDDataRepository.internalDocumentTypes = internalDocumentTypes
        // Save the selected internal document type that the user selected
        readIDDataRepository.setSelectedInternalDocumentTypes(internalDocumentTypes)

        // This check runs after both repository writes, so it reads internalDocumentType as it
        // stands once the selection has been stored.
        if (instructionsRepository.shouldShowVizInstructions(flow, readIDDataRepository.internalDocumentType)) {
            navigateTo(NavigationRequest.NextToFragment(VizAnimationFragment::class.java))
        } else {
            navigateTo(NavigationRequest.NextToFragment(VizScanFragment::class.java))
        }
    }

    fun cancel() {
        navigateTo(NavigationRequest.CancelWithFailure(FailureReason.USER_CANCELLED))
    }

    fun resetDocumentData() {
        // Delegates to the repository with the fixed arguments false and true; no navigation
        // follows.
        readIDDataRepository.resetData(false, true)
    }

}
