package com.pelmelin.nfc.results

import android.graphics.Bitmap
import androidx.annotation.Keep
import com.pelmelin.core.results.BaseResult
import nl.galtatia.mrtd.model.ReadIDSession

/**
 * Result of a chip read: the session holding the read document, and the face and signature images
 * from the chip when they were read.
 */
@Keep
class NFCResult(
    session: ReadIDSession?,
    portraitImage: Bitmap?,
    val signatureImage: Bitmap?,
) : BaseResult(session) {
    /**
     * The portrait passed to the constructor, exposed under this name. It is null whenever
     * portraitImage was null.
     */
    val faceImage: Bitmap? = portraitImage
}
