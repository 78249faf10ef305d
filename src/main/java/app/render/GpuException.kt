package app.render

import nl.galtatia.ocr.vizcapture.gpu.defaultMessage

/**
 * A GPU-specific exception
 */
class GpuException @JvmOverloads constructor(message: String? = null) :
    RuntimeException(message ?: defaultMessage())
