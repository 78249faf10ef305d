/*
 * Publishes the photos result page as LiveData, holding the item list that the injected use case
 * builds once when the view model is created.
 */
package com.pelmelin.mrz.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.mrz.UseCaseFactory
import com.pelmelin.mrz.usecases.VizResultPageItemsUseCase

internal class PhotosPageViewModel(
    buildVIZResultPhotosPageUseCase: VizResultPageItemsUseCase = UseCaseFactory.createReadIDDataUseCase()
) : ViewModel() {

    private val mutableItems: MutableLiveData<List<ResultPageItem>> = MutableLiveData()
    val items: LiveData<List<ResultPageItem>> = mutableItems

    init {
        // The list is set synchronously in init, so the first observer already receives it, and
        // nothing in this class ever replaces it.
        mutableItems.value = buildVIZResultPhotosPageUseCase.buildResultPage()
    }
}
