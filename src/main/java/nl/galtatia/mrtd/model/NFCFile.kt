/*
 * Pairs a file identifier with its raw bytes and gives a deep copy and identity by identifier
 * alone.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable

class NFCFile : Serializable {
    var fid: Short = 0
    var content: ByteArray? = null

    /**
     * Copies the content array, so changing the copy's bytes leaves this file untouched; null
     * content stays null.
     */
    internal fun copy(): NFCFile {
        val nfcFile = NFCFile()
        nfcFile.fid = fid
        nfcFile.content = content?.copyOf()

        return nfcFile
    }

    /**
     * Equality compares only fid and ignores content, and hashCode matches this rule, so sets keep
     * one entry per fid.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is NFCFile) {
            fid == other.fid
        } else super.equals(other)
    }

    override fun hashCode(): Int {
        return fid.toInt()
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
