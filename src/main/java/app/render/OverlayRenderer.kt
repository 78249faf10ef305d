package app.render

import android.view.TextureView
import android.view.View
import app.document.capture.MrzResult
import app.document.capture.Quadrilateral
import nl.galtatia.ocr.vizcapture.model.OverlaySettings

/**
 * Draws the capture overlay into a TextureView: the background mask, the guidance indicator (a
 * view drawn into a texture), the located document and the read MRZ boxes. [sendOutput] shows
 * what was drawn for the frame.
 */
interface OverlayRenderer {
    fun setTextureView(textureView: TextureView?)
    /**
     * The view is drawn into a texture, not added to the layout.
     */
    fun attachIndicator(view: View)
    fun markCanvasDirty()
    fun renderBackground(overlaySettings: OverlaySettings)
    fun renderFrame(document: Quadrilateral, overlaySettings: OverlaySettings, frameWidth: Int, frameHeight: Int)
    fun renderDocument(document: Quadrilateral, overlaySettings: OverlaySettings, frameWidth: Int, frameHeight: Int)
    fun uploadBoxes(ocrResult: MrzResult, pageAlpha: Float, overlaySettings: OverlaySettings)
    /**
     * Call once per frame after the render and upload calls; the frame's drawing appears only
     * then.
     */
    fun sendOutput()
    fun setDimensions(width: Int, height: Int, margin: Int)
    fun destroy()
}
