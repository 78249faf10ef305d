/*
 * Passes every orientation reading, 0 to 359 degrees or ORIENTATION_UNKNOWN, to the view model's
 * trackOrientation with the context, once enable() has been called.
 */
package com.pelmelin.nfc.viewmodels

import android.content.Context
import android.view.OrientationEventListener

internal class DeviceOrientationListener(
    private val appContext: Context,
    private val viewModel: NFCViewModel
) : OrientationEventListener(appContext) {
    override fun onOrientationChanged(orientation: Int) {
        viewModel.trackOrientation(appContext, orientation)
    }
}
