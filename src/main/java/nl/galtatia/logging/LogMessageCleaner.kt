/*
 * Strips personal data from a LogMessage in place, mutating its document, data groups and viz
 * captures rather than returning a copy. One method removes only the hashes tied to BSN flags,
 * while the other clears names, dates, images and every data group hash. Each step is null-safe,
 * so a missing document, data group set or capture is skipped silently.
 */
package nl.galtatia.logging

import androidx.annotation.Keep

import nl.galtatia.logging.data.LogMessage

@Keep
object LogMessageCleaner {

    /**
     * Removes the data group hashes that may contain a BSN.
     *
     * @param logMessage The logmessage to remove personal data from
     */
    fun removeBsnDataGroupHashes(logMessage: LogMessage) {
        logMessage.document?.getDataGroups()?.apply {
            val nationality = logMessage.document?.getDg1()?.getNationality()
            // Both conditions must hold: a non-NLD document with a BSN flag keeps its DG1 hash.
            if ("NLD" == nationality && logMessage.document?.getDg1()?.getContainsBsn() == true) {
                setDg1Hash(null)
                setSecurityObject(null)
            }
            // DG11 has no nationality check; a BSN flag alone clears its hash and the security
            // object.
            if (logMessage.document?.getDg11()?.getContainsBsn() == true) {
                setDg11Hash(null)
                setSecurityObject(null)
            }
        }
    }

    /**
     * Remove all personal data from a log message.
     *
     * @param logMessage The log message to remove data from
     */
    fun removeVizAndDataGroupsData(logMessage: LogMessage) {
        // Only the image bytes are nulled; the capture objects themselves stay in place.
        logMessage.viz?.getFrontCapture()?.getImageCapture()?.setImageData(null)
        logMessage.viz?.getBackCapture()?.getImageCapture()?.setImageData(null)
        logMessage.viz?.getDataPageCapture()?.getImageCapture()?.setImageData(null)
        logMessage.document?.apply {
            setDocumentNumber(null)
            setFirstName(null)
            setLastName(null)
            setDateOfBirth(null)
            setDateOfExpiry(null)
            setDateOfIssue(null)
            setGender(null)
            setPersonalNumber(null)
            setPlaceOfBirth(null)
            setFaceImage(null)
            setSignatureImage(null)
            getDataGroups()?.apply {
                setDg1Hash(null)
                setDg2Hash(null)
                setDg3Hash(null)
                setDg4Hash(null)
                setDg5Hash(null)
                setDg6Hash(null)
                setDg7Hash(null)
                setDg8Hash(null)
                setDg9Hash(null)
                setDg10Hash(null)
                setDg11Hash(null)
                setDg12Hash(null)
                setDg13Hash(null)
                setDg14Hash(null)
                setDg15Hash(null)
                setDg16Hash(null)
                setSecurityObject(null)
            }
        }
    }
}
