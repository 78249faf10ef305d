package nl.galtatia.mrtd.model

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Arrays
import java.util.Objects
import nl.galtatia.mrtd.util.Hex

/**
 * Small object for reporting hashing matching results.
 * The object is serializable.
 * - [computedHash] is the calculated hash.
 * - [storedHash] is the reference hash.
 *
 * @param storedHash the stored hash
 * @param computedHash the computed hash
 */
class HashMatchResult(storedHash: ByteArray, computedHash: ByteArray?) : Serializable {

  var storedHash: ByteArray = storedHash
    private set

  var computedHash: ByteArray? = computedHash
    private set

  /**
   * Reads the length-prefixed format written by writeByteArray; a negative length means the array
   * was null.
   */
  @Throws(IOException::class)
  private fun readBytes(stream: ObjectInputStream): ByteArray? {
    val length = stream.readInt()

    // respect the user choice for computedHash to be null or not
    if (length < 0) {
      return null
    }

    // Each byte was written as a whole int, so it is narrowed back with toByte; for example -3 is
    // written as the int -3 and read back as byte -3.
    return ByteArray(length) {
      stream.readInt().toByte()
    }
  }

  /**
   * Custom serialization: the hashes are read in the order storedHash, then computedHash, the same
   * order writeObject uses.
   */
  @Throws(IOException::class)
  private fun readObject(stream: ObjectInputStream) {
    // The stored hash is declared non-null, so a stream that holds -1 in its place throws here.
    readBytes(stream)!!.let {
      this.storedHash = it
    }
    this.computedHash = readBytes(stream)
  }

  @Throws(IOException::class)
  private fun writeByteArray(bytes: ByteArray?, stream: ObjectOutputStream) {
    // respect the user choice for computedHash to be null or not
    if (bytes == null) {
      // -1 marks a null array and can never be a real array size.
      stream.writeInt(-1)
      return
    }

    stream.writeInt(bytes.size)
    // Each byte takes four bytes in the stream; the reader relies on this format.
    bytes.forEach { stream.writeInt(it.toInt()) }
  }

  @Throws(IOException::class)
  private fun writeObject(stream: ObjectOutputStream) {
    writeByteArray(this.storedHash, stream)
    writeByteArray(this.computedHash, stream)
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    // Exact class check, so subclasses never compare equal.
    if ((other?.javaClass != HashMatchResult::class.java)) return false

    val result = other as HashMatchResult
    return Arrays.equals(result.computedHash, this.computedHash) &&
        Arrays.equals(result.storedHash, this.storedHash)
  }

  /**
   * Hashes the array contents rather than the array references, to stay consistent with the
   * Arrays.equals checks above.
   */
  override fun hashCode() = Objects.hash(Arrays.hashCode(storedHash), Arrays.hashCode(computedHash))


  /**
   * Checks whether the two hashes are a match (equal).
   *
   * @return true if there is a match, or false otherwise.
   */
  val isMatch: Boolean
    get() = Arrays.equals(storedHash, computedHash)

  override fun toString(): String {
    val util = Hex

    // Replace null values with "null" string. This is in accordance to String#valueOf.
    val storedOutput = util.encode(storedHash)
    // Replaces a null computed hash with the text "null", because encode is only given a
    // non-null array here.
    val computedOutput = computedHash?.let { util.encode(it) } ?: "null"

    return "HashResult [${isMatch}, stored: $storedOutput, computed: $computedOutput]"
  }

  companion object {
    private const val serialVersionUID = 263961258911936111L
  }
}
