/*
 * A group with an index and page count that keeps internal document types in insertion order and
 * skips any already present; the public list is a read-only view of the same backing list.
 */
package com.pelmelin.mrz.utils

import com.pelmelin.core.configuration.InternalDocumentType

internal class DocumentTypeGroup(val index: Int, val pageCount: Int) {
    val internalDocumentTypes: List<InternalDocumentType>
        get() = mutableInternalDocumentTypes

    private val mutableInternalDocumentTypes = mutableListOf<InternalDocumentType>()

    fun addInternalDocumentType(internalDocumentType: InternalDocumentType) {
        if (!mutableInternalDocumentTypes.contains(internalDocumentType)) {
            mutableInternalDocumentTypes.add(internalDocumentType)
        }
    }
}
