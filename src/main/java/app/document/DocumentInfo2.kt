/*
 * Serializable holder of metadata source, timestamp and optional parsed chip data.
 */
package app.document

import java.io.Serializable
import nl.galtatia.mrtd.model.DocumentMetadata

internal class DocumentInfo2(
    val source: DocumentMetadata.Source,
    val timestamp: Long,
    val documentData: DocumentChipData?
) : Serializable
