/*
 * Holds one pending navigation request as LiveData: subclasses post it with navigateTo, and
 * observers call markNavigationRequestHandled after acting on it so it is not replayed.
 */
package com.pelmelin.core.viewmodels

import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelmelin.core.utils.NavigationRequest

@Keep
open class NavigableViewModel : ViewModel() {
    private val _navigation = MutableLiveData<NavigationRequest?>()
    val navigation: LiveData<NavigationRequest?> get() = _navigation

    fun markNavigationRequestHandled() {
        _navigation.value = null
    }

    protected fun navigateTo(navigationRequest: NavigationRequest) {
        _navigation.value = navigationRequest
    }
}
