/*
 * An internal counterpart of DocumentType that adds two visa kinds. It converts to and from
 * DocumentType and maps each PageType to its document. The two list converters map each element
 * and then pass the result through sorted(), so a generic card or licence always follows its
 * specific variant when both are present.
 */
package com.pelmelin.core.configuration

import androidx.annotation.Keep

@Keep
enum class InternalDocumentType {
    PASSPORT,

    /**
     * Identity Card with size 1 (ICAO TD1)
     */
    IDENTITY_CARD_TD1,

    /**
     * Identity Card with size 2 (ICAO TD2)
     */
    IDENTITY_CARD_TD2,

    /**
     * Identity Card
     */
    IDENTITY_CARD,

    CNIS,

    /**
     * European Driving Licence
     */
    EU_DRIVING_LICENCE,

    /**
     * Driving Licence
     */
    DRIVING_LICENCE,

    /**
     * Machine Readable Visa, type A
     */
    MACHINE_READABLE_VISA_TYPE_A,

    /**
     * Machine Readable Visa, type B
     */
    MACHINE_READABLE_VISA_TYPE_B;

    /**
     * There is no DocumentType for either visa kind, so this throws IllegalArgumentException for
     * them.
     */
    fun toDocumentType(): DocumentType {
        return when (this) {
            PASSPORT -> DocumentType.PASSPORT
            IDENTITY_CARD_TD1 -> DocumentType.IDENTITY_CARD_TD1
            IDENTITY_CARD_TD2 -> DocumentType.IDENTITY_CARD_TD2
            IDENTITY_CARD -> DocumentType.IDENTITY_CARD
            CNIS -> DocumentType.CNIS
            EU_DRIVING_LICENCE -> DocumentType.EU_DRIVING_LICENCE
            DRIVING_LICENCE -> DocumentType.DRIVING_LICENCE
            MACHINE_READABLE_VISA_TYPE_A,
            MACHINE_READABLE_VISA_TYPE_B -> throw IllegalArgumentException("Unexpected InternalDocumentType: $this")
        }
    }

    @Keep
    companion object {
        /**
         * Total over DocumentType, so this never throws and never returns a visa kind.
         */
        fun fromDocumentType(documentType: DocumentType): InternalDocumentType {
            return when (documentType) {
                DocumentType.PASSPORT -> PASSPORT
                DocumentType.IDENTITY_CARD_TD1 -> IDENTITY_CARD_TD1
                DocumentType.IDENTITY_CARD_TD2 -> IDENTITY_CARD_TD2
                DocumentType.IDENTITY_CARD -> IDENTITY_CARD
                DocumentType.CNIS -> CNIS
                DocumentType.EU_DRIVING_LICENCE -> EU_DRIVING_LICENCE
                DocumentType.DRIVING_LICENCE -> DRIVING_LICENCE
            }
        }

        fun fromDocumentTypes(documentTypes: List<DocumentType>) =
            sorted(documentTypes.map { fromDocumentType(it) })

        /**
         * The front and back pages map to the same document. EU_DRIVING_LICENCE has only a front
         * page, and each visa is a single page.
         */
        fun fromPageType(pageType: PageType): InternalDocumentType {
            return when (pageType) {
                PageType.PASSPORT_DATA_PAGE_FRONT,
                PageType.PASSPORT_DATA_PAGE_BACK -> PASSPORT
                PageType.IDENTITY_CARD_TD1_FRONT,
                PageType.IDENTITY_CARD_TD1_BACK -> IDENTITY_CARD_TD1
                PageType.IDENTITY_CARD_TD2_FRONT,
                PageType.IDENTITY_CARD_TD2_BACK -> IDENTITY_CARD_TD2
                PageType.IDENTITY_CARD_FRONT,
                PageType.IDENTITY_CARD_BACK -> IDENTITY_CARD
                PageType.CNIS_FRONT,
                PageType.CNIS_BACK -> CNIS
                PageType.EU_DRIVING_LICENCE_FRONT -> EU_DRIVING_LICENCE
                PageType.DRIVING_LICENCE_FRONT,
                PageType.DRIVING_LICENCE_BACK -> DRIVING_LICENCE
                PageType.MACHINE_READABLE_VISA_TYPE_A -> MACHINE_READABLE_VISA_TYPE_A
                PageType.MACHINE_READABLE_VISA_TYPE_B -> MACHINE_READABLE_VISA_TYPE_B
            }
        }

        fun fromPageTypes(pageTypes: List<PageType>) =
            sorted(pageTypes.map { fromPageType(it) })

        // Keeps the input order, except that IDENTITY_CARD is moved after IDENTITY_CARD_TD1
        // and DRIVING_LICENCE after EU_DRIVING_LICENCE.
        private fun sorted(documentTypes: Iterable<InternalDocumentType>) = buildList {
            val types = documentTypes.toList()
            types.forEachIndexed { idx, type ->
                when (type) {
                    // These types have no partner, so they pass through in place and duplicates
                    // are kept.
                    PASSPORT, IDENTITY_CARD_TD2, CNIS, MACHINE_READABLE_VISA_TYPE_A, MACHINE_READABLE_VISA_TYPE_B -> add(type)
                    // indexOf finds only the first occurrence. For [IDENTITY_CARD,
                    // IDENTITY_CARD_TD1], index 0 is not after index 1, so it is skipped here and
                    // emitted right after TD1, giving [IDENTITY_CARD_TD1, IDENTITY_CARD]. Without
                    // TD1, indexOf is -1 and it is always added.
                    IDENTITY_CARD -> if (idx > types.indexOf(IDENTITY_CARD_TD1)) add(type)
                    IDENTITY_CARD_TD1 -> {
                        add(type)
                        val idIdx = types.indexOf(IDENTITY_CARD)
                        // This re-emits IDENTITY_CARD only when it came earlier and was skipped
                        // above, so it is not added twice.
                        if (idIdx != -1 && idx > idIdx) add(IDENTITY_CARD)
                    }
                    // Same rule as IDENTITY_CARD: [DRIVING_LICENCE, EU_DRIVING_LICENCE] comes out
                    // as [EU_DRIVING_LICENCE, DRIVING_LICENCE].
                    DRIVING_LICENCE -> if (idx > types.indexOf(EU_DRIVING_LICENCE)) add(type)
                    EU_DRIVING_LICENCE -> {
                        add(type)
                        val idIdx = types.indexOf(DRIVING_LICENCE)
                        if (idIdx != -1 && idx > idIdx) add(DRIVING_LICENCE)
                    }
                }
            }
        }
    }
}
