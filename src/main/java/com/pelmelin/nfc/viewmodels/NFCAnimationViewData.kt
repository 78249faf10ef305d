/*
 * Carries the immutable settings for an NFC read animation: shared UI resources and play count,
 * document type, the device's NFC antenna location, the document read instruction, and flags for
 * the help button and video animations.
 */
package com.pelmelin.nfc.viewmodels

import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.viewmodels.AnimationViewData
import nl.galtatia.nfclocation.DocNfcReadInstruction

data class NFCAnimationViewData(
    override val uiResources: UIResources,
    override val playCount: Int,
    val internalDocumentType: InternalDocumentType,
    val deviceNFCLocation: DeviceNFCLocation,
    val docNfcReadInstruction: DocNfcReadInstruction,
    val showHelpButton: Boolean,
    val useVideoAnimations: Boolean,
) : AnimationViewData
