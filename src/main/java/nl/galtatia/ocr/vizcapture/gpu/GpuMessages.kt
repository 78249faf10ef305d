package nl.galtatia.ocr.vizcapture.gpu

/**
 * The message of a GPU failure that gives none of its own.
 */
fun defaultMessage(): String = "The GPU operation failed"
