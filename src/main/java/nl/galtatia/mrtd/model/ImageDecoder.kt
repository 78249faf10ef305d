package nl.galtatia.mrtd.model

import nl.galtatia.mrtd.util.Completable

/** Decodes an [Image] into [returnType]; registered through Image.addDecoder. */
interface ImageDecoder<T> {
    val returnType: Class<T>

    /**
     * The result arrives asynchronously, and the returned Completable can be cancelled.
     */
    fun decodeImage(image: Image): Completable<T>
}
