/*
 * Lets a LogMessage be stored as Java-serializable session state by writing it as a Gson JSON
 * string after the default fields. Reading turns that string back into a LogMessage, and a missing
 * string or missing Gson yields an empty message.
 */
package nl.galtatia.logging.android

import androidx.annotation.Keep
import com.google.gson.Gson
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import nl.galtatia.logging.data.LogMessage

internal class SerializableLogMessage(logMessage: LogMessage) :
    Serializable {

    /**
     * Transient because the message is written by hand as JSON in writeObject.
     */
    @Transient
    var logMessage: LogMessage = logMessage
        private set

    @Keep
    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(inputStream: ObjectInputStream) {
        inputStream.defaultReadObject()
        val targetOrAdjustmentJson = inputStream.readObject() as? String
        // Either a null string or no Gson instance falls back to a new, empty LogMessage.
        logMessage = if (targetOrAdjustmentJson != null && gson != null) {
            gson.fromJson(targetOrAdjustmentJson,
                LogMessage::class.java)
        } else {
            LogMessage()
        }
    }

    // The log message is written as a JSON string.
    @Keep
    @Throws(IOException::class)
    private fun writeObject(outputStream: ObjectOutputStream) {
        outputStream.defaultWriteObject()
        // Without Gson a null is written, so readObject still finds an object to read and falls
        // back.
        gson?.let {
            outputStream.writeObject(it.toJson(logMessage))
        } ?: outputStream.writeObject(null)
    }

    companion object {
        private val gson = createGson()

        private fun createGson(): Gson? {
            var result: Gson? = null
            try {
                // If constructing Gson throws, gson stays null and both stream methods use their
                // fallbacks.
                result = Gson()
            } catch (ignore: Exception) {
            }
            return result
        }
    }
}
