package nl.galtatia.mrtd.model

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.HashMap
import java.util.Objects
import java.util.logging.Level
import java.util.logging.Logger
import nl.galtatia.mrtd.util.Completable

/**
 * A class to wrap an image
 *
 * @property width The width of the image in pixels
 * @property height The height of the image in pixels
 * @property mimeType The MIME type of the image
 * @property isRenderable False if the image should not be rendered.
 */
open class Image : Serializable {

    val width: Int
    val height: Int

    val mimeType: String

    val isRenderable: Boolean

    private val internalImageData: ByteArray?

    private val fileSize: Int

    /**
     * A null or empty array is stored as no data: size 0 and no hash. Otherwise the bytes are
     * copied, so later changes to the caller's array do not alter the image or its hash.
     */
    constructor(width: Int, height: Int, mimeType: String, imageData: ByteArray?, isRenderable: Boolean) {
        this.width = width
        this.height = height
        this.mimeType = mimeType
        this.isRenderable = isRenderable
        if (imageData == null || imageData.isEmpty()) {
            this.internalImageData = null
            this.fileSize = 0
            this.sha256Sum = null
        } else {
            this.internalImageData = Arrays.copyOf(imageData, imageData.size)
            this.fileSize = imageData.size
            // If SHA-256 is missing the hash stays null, so equals can no longer tell apart two
            // images of the same size and type.
            this.sha256Sum = try {
                MessageDigest.getInstance("SHA-256").digest(imageData)
            } catch (e: NoSuchAlgorithmException) {
                LOGGER.log(Level.SEVERE, "Cannot get SHA-256 algorithm", e)
                null
            }
        }
    }

    /**
     * Creates an image from a stream of image data.
     *
     * @param width Width of the image
     * @param height Height of the image
     * @param mimeType MIME type of the image
     * @param imageData The image data
     * @param isRenderable False if the image should not be rendered
     */
    constructor(width: Int, height: Int, mimeType: String, imageData: InputStream?, isRenderable: Boolean)
    : this(width, height, mimeType, toByteArray(imageData), isRenderable)

    /**
     * Creates a renderable image from a stream of image data.
     *
     * @param width Width of the image
     * @param height Height of the image
     * @param mimeType MIME type of the image
     * @param imageData The image data
     */
    @JvmOverloads
    constructor(width: Int, height: Int, mimeType: String, imageData: InputStream? = null)
    : this(width, height, mimeType, toByteArray(imageData), true)

    /**
     * Images built from an ImageDataType are always renderable.
     */
    constructor(width: Int, height: Int, type: ImageDataType, imageData: ByteArray)
    : this(width, height, toMimeType(type), imageData, true)

    constructor(width: Int, height: Int, type: ImageDataType, imageData: InputStream, isRenderable: Boolean)
    : this(width, height, toMimeType(type), imageData, isRenderable)

    @Suppress("EqualsOrHashCode")
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return when {
            // Compares size, type and the SHA-256 of the data, not the raw bytes; isRenderable
            // plays no part.
            other == null || javaClass != other.javaClass -> false
            else -> other is Image && width == other.width
                    && height == other.height
                    && mimeType == other.mimeType
                    && Arrays.equals(sha256Sum, other.sha256Sum)
        }
    }

    /**
     * Decode the image
     *
     * @param clazz The class to which the image needs to be decoded to
     *
     * @return The decoded image in the requested format
     */
    open fun <T> getImage(clazz: Class<T>): Completable<T>? {
        // Decoding an image marked not renderable is an error rather than a null result.
        if (!isRenderable) {
            throw IllegalStateException("Image should not be rendered")
        }
        // Returns null both when no decoder is registered for the class and when the image holds
        // no data.
        return (getImageDecoders()[clazz] as ImageDecoder<T>?)
            ?.let { decoder ->
                if (internalImageData != null) {
                    decoder.decodeImage(this)
                } else {
                    null
                }
            }
    }

    /**
     * Provides the raw image data as a stream.
     *
     * @return The image data as a stream
     */
    val imageData: InputStream?
        get() = if (internalImageData != null) {
            // Each call gives a fresh stream over the same stored bytes, starting at the
            // beginning.
            ByteArrayInputStream(internalImageData)
        } else {
            null
        }

    /**
     * Provides the raw image data as a byte array copy.
     *
     * @return A copy of the image data
     */
    @Suppress("ArrayInDataClass")
    fun getImageDataBytes(): ByteArray? = if (internalImageData != null) {
        // A copy is returned so callers cannot alter the stored bytes.
        Arrays.copyOf(internalImageData, internalImageData.size)
    } else {
        null
    }

    /**
     * Provides a copy of the SHA-256 hash of the image data.
     *
     * @return The hash of the image data
     */
    @Suppress("ArrayInDataClass")
    val sha256Sum: ByteArray?
        get() = field?.let { Arrays.copyOf(it, it.size) }

    /**
     * The encoding of the image data
     *
     * @property TYPE_JPEG The image is encoded in JPEG format
     * @property TYPE_JPEG2000 The image is encoded in JPEG2000 format
     * @property TYPE_PNG The image is encoded in PNG format
     */
    enum class ImageDataType {
        TYPE_JPEG,
        TYPE_JPEG2000,
        TYPE_PNG
    }

    enum class ImageColorSpace {
        UNSPECIFIED,
        RGB24,
        YUV422,
        GRAY8,
        OTHER
    }

    /**
     * contentHashCode hashes the array by content and gives 0 for null, matching the content
     * comparison in equals.
     */
    override fun hashCode() = Objects.hash(height, mimeType, sha256Sum.contentHashCode(), width)

    override fun toString() = "Image [width=$width, height=$height]"

    companion object {
        private const val serialVersionUID = 1L

        private val LOGGER = Logger.getLogger("nl.galtatia.mrtd.model")

        /**
         * A read failure is logged and treated as no data, so the image is built with size 0
         * rather than failing.
         */
        private fun toByteArray(inputStream: InputStream?): ByteArray? = try {
            inputStream?.readBytes()
        } catch (ex: IOException) {
            LOGGER.log(Level.WARNING, "Unexpected IO exception", ex)
            null
        }

        /**
         * One decoder per return type, shared by all images in the process.
         */
        private val imageDecoders: MutableMap<Class<*>, ImageDecoder<*>> = HashMap()

        internal fun toMimeType(type: ImageDataType) = when (type) {
            ImageDataType.TYPE_JPEG -> "image/jpeg"
            ImageDataType.TYPE_JPEG2000 -> "image/jp2"
            ImageDataType.TYPE_PNG -> "image/png"
        }

        /**
         * Registers an image decoder
         */
        fun addDecoder(decoder: ImageDecoder<*>) {
            // A decoder with the same return type as one already registered replaces it.
            imageDecoders[decoder.returnType] = decoder
        }

        /**
         * Retrieves the image decoders
         */
        protected fun getImageDecoders() =
            imageDecoders
    }

}
