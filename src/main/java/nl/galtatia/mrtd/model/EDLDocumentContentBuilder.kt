/*
 * Builds an EDLDocumentContent through fluent calls: each method writes one value into the single
 * wrapped content object and returns the same builder, so calls can be chained in any order. The
 * same object is passed to the DocumentContentBuilder base, so values set here and through base
 * methods end up in one instance.
 */
package nl.galtatia.mrtd.model

import java.util.Date

class EDLDocumentContentBuilder @JvmOverloads constructor(
  private val edlDocumentContent: EDLDocumentContent = EDLDocumentContent()
) : DocumentContentBuilder<EDLDocumentContentBuilder, EDLDocumentContent>(edlDocumentContent) {
  /**
   * Call this before withCategory to start over, since withCategory calls addCategory instead of
   * replacing the stored categories.
   */
  fun clearCategories(): EDLDocumentContentBuilder {
    edlDocumentContent.clearCategories()
    return this
  }

  fun withCategory(categoryInfo: CategoryInfo): EDLDocumentContentBuilder {
    edlDocumentContent.addCategory(categoryInfo)
    return this
  }

  fun withCountryOfBirth(countryOfBirth: String?): EDLDocumentContentBuilder {
    edlDocumentContent.countryOfBirth = countryOfBirth
    return this
  }

  /**
   * Overrides the base method so the chain keeps this builder's type; the string is stored as
   * given, without date parsing.
   */
  override fun withDateOfIssue(dateOfIssue: String?): EDLDocumentContentBuilder {
    edlDocumentContent.dateOfIssue = dateOfIssue
    return this
  }

  fun withFullDateOfExpiry(fullDateOfExpiry: Date?): EDLDocumentContentBuilder {
    edlDocumentContent.fullDateOfExpiry = fullDateOfExpiry
    return this
  }

  fun withFullDateOfIssue(fullDateOfIssue: Date?): EDLDocumentContentBuilder {
    edlDocumentContent.fullDateOfIssue = fullDateOfIssue
    return this
  }

  fun withNameOfHolderAlt1(nameOfHolderAlt1: String?): EDLDocumentContentBuilder {
    edlDocumentContent.nameOfHolderAlt1 = nameOfHolderAlt1
    return this
  }

  fun withNameOfHolderAlt2(nameOfHolderAlt2: String?): EDLDocumentContentBuilder {
    edlDocumentContent.nameOfHolderAlt2 = nameOfHolderAlt2
    return this
  }

  fun withPlaceOfBirth(placeOfBirth: String?): EDLDocumentContentBuilder {
    edlDocumentContent.placeOfBirth = placeOfBirth
    return this
  }

  fun withPlaceOfBirthAlt(placeOfBirthAlt: String?): EDLDocumentContentBuilder {
    edlDocumentContent.placeOfBirthAlt = placeOfBirthAlt
    return this
  }

  /**
   * Goes through the content's setter method instead of assigning a property.
   */
  fun withSaiString(saiString: String?): EDLDocumentContentBuilder {
    edlDocumentContent.setSaiString(saiString)
    return this
  }

  fun withSaiType(saiType: String?): EDLDocumentContentBuilder {
    edlDocumentContent.setSaiType(saiType)
    return this
  }
}
