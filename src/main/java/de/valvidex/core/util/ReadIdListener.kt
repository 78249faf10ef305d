package de.valvidex.core.util

/**
 * Told how a reader run started by [IDnowReadIDVizHelper] ended.
 */
interface ReadIdListener {
    /** The reader finished with a result, which is stored for the ident. */
    fun onSuccess()

    /** The reader failed, or was left without a result. */
    fun onError()
}
