/*
 * Groups the allowed internal document types into document type groups, one per selection button
 * id, each with a title string resource. invoke walks the types in order, maps each one to a
 * button id, and either reuses the group for that id or appends a new one, so groups appear in the
 * order of their first type. IDENTITY_CARD_TD1 gets special handling: when CNIS is also allowed,
 * it ends up in the French identity card group as well as the identity card group, whichever of
 * the two comes first.
 */
package com.pelmelin.mrz.usecases

import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.mrz.R
import com.pelmelin.mrz.utils.DocumentTypeGroup

internal class DocumentTypeSectionsUseCase {

    operator fun invoke(allowedInternalDocumentTypes: List<InternalDocumentType>) : List<DocumentTypeGroup> {
        val types = mutableListOf<DocumentTypeGroup>()
        for (allowedInternalDocumentType in allowedInternalDocumentTypes) {
            val index: Int = getButtonId(allowedInternalDocumentType)
            // A button id of 0 stands for no group, so such a type is skipped.
            if (index != 0) addDocumentType(types, index, allowedInternalDocumentType)
        }
        return types
    }

    private fun containsIdentityCardTd1(types: List<DocumentTypeGroup>) : Boolean {
        for (type in types) {
            if (type.index == R.id.btnIdentityCard) {
                if (type.internalDocumentTypes.contains(InternalDocumentType.IDENTITY_CARD_TD1)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Example: [IDENTITY_CARD_TD1, CNIS] first puts TD1 in the identity card group, where no
     * French group exists yet. CNIS then creates the French group, finds TD1 in the identity card
     * group, and adds TD1 before CNIS. With [CNIS, TD1], the TD1 branch finds the existing French
     * group and adds TD1 there, and then adds it to its own group.
     */
    private fun addDocumentType(
        types: MutableList<DocumentTypeGroup>,
        index: Int,
        internalDocumentType: InternalDocumentType
    ) {
        val type = getOrCreateGroup(types, index)
        if (internalDocumentType == InternalDocumentType.CNIS) {
            if (containsIdentityCardTd1(types)) type.addInternalDocumentType(
                InternalDocumentType.IDENTITY_CARD_TD1
            )
        } else if (internalDocumentType == InternalDocumentType.IDENTITY_CARD_TD1) {
            val type2 = findGroup(types, R.id.btnFrenchIdentityCard)
            type2?.addInternalDocumentType(internalDocumentType)
        }
        type.addInternalDocumentType(internalDocumentType)
    }

    /**
     * Keeps at most one group per button id; a new group takes its title from getTitleResId and is
     * appended at the end.
     */
    private fun getOrCreateGroup(types: MutableList<DocumentTypeGroup>, index: Int) : DocumentTypeGroup {
        val type: DocumentTypeGroup? = findGroup(types, index)
        if (type != null) return type
        val type2 = DocumentTypeGroup(
            index,
            getTitleResId(index)
        )
        types.add(type2)
        return type2
    }

    private fun findGroup(types: List<DocumentTypeGroup>, index: Int) : DocumentTypeGroup? {
        for (type in types) {
            if (type.index == index) return type
        }
        return null
    }

    private fun getButtonId(internalDocumentType: InternalDocumentType) : Int {
        return when (internalDocumentType) {
            InternalDocumentType.CNIS -> R.id.btnFrenchIdentityCard
            InternalDocumentType.DRIVING_LICENCE, InternalDocumentType.EU_DRIVING_LICENCE -> R.id.btnDrivingLicence
            InternalDocumentType.IDENTITY_CARD, InternalDocumentType.IDENTITY_CARD_TD1, InternalDocumentType.IDENTITY_CARD_TD2 -> R.id.btnIdentityCard
            InternalDocumentType.MACHINE_READABLE_VISA_TYPE_A, InternalDocumentType.MACHINE_READABLE_VISA_TYPE_B -> R.id.btnVisa
            InternalDocumentType.PASSPORT -> R.id.btnPassport
        }
    }

    /**
     * Returns 0 for any id that is not one of the five button ids.
     */
    private fun getTitleResId(index: Int) : Int {
        if (index == R.id.btnPassport) return com.pelmelin.core.R.string.readid_passport
        if (index == R.id.btnIdentityCard) return com.pelmelin.core.R.string.readid_identity_card
        if (index == R.id.btnFrenchIdentityCard) return com.pelmelin.core.R.string.readid_french_identity_card
        if (index == R.id.btnDrivingLicence) return com.pelmelin.core.R.string.readid_driving_licence
        return if (index != R.id.btnVisa) 0 else com.pelmelin.core.R.string.readid_visa
    }
}
