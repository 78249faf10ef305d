/*
 * Shared base for the document data classes. Subclasses supply field positions and the abstract
 * text, bitmap and check-digit properties, and the protected helpers here turn those positions
 * into values and crops. getName and getNameBitmap split a filler-padded name by the same rules:
 * one returns trimmed text, the other a crop of the matching span or a one-pixel-wide placeholder.
 * When the check-digit position holds '<', parseDocumentNumber and parseDocumentNumberCheckDigit
 * take the number's continuation from the start of the optional data. The two extended-bitmap
 * helpers crop the matching spans, so they rely on documentNumber already returning the lengthened
 * value.
 */
package nl.galtatia.ocr.engine.mrz.icao

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas

import androidx.annotation.Keep

import kotlin.math.max
import kotlin.math.roundToInt

import nl.galtatia.ocr.engine.mrz.MRZData
import nl.galtatia.ocr.engine.mrz.MRZField
import nl.galtatia.ocr.engine.mrz.MachineReadableZone

@Keep
abstract class TDData(machineReadableZone: MachineReadableZone) : MRZData(machineReadableZone) {
    abstract val nameBitmap: Bitmap?

    abstract val firstNameBitmap: Bitmap?

    abstract val lastNameBitmap: Bitmap?

    abstract val nationalityBitmap: Bitmap?

    abstract val documentNumberBitmap: Bitmap?

    abstract val documentNumberCheckDigitBitmap: Bitmap?

    abstract val dateOfBirthBitmap: Bitmap?

    abstract val dateOfBirthCheckDigitBitmap: Bitmap?

    abstract val genderBitmap: Bitmap?

    abstract val dateOfExpiryBitmap: Bitmap?

    abstract val dateOfExpiryCheckDigitBitmap: Bitmap?

    abstract val optionalDataBitmap: Bitmap?

    abstract val documentCodeBitmap: Bitmap?

    abstract val issuingCountryBitmap: Bitmap?

    abstract val name: String

    abstract val firstName: String

    abstract val lastName: String

    abstract val documentCode: String

    abstract val issuingCountry: String

    abstract val documentNumber: String

    abstract val documentNumberCheckDigit: String

    abstract val nationality: String

    abstract val dateOfBirth: String

    abstract val dateOfBirthCheckDigit: String

    abstract val gender: String

    abstract val dateOfExpiry: String

    abstract val dateOfExpiryCheckDigit: String

    abstract val optionalData: String

    abstract val isDocumentNumberCheckDigitCorrect: Boolean

    abstract val isDateOfBirthCheckDigitCorrect: Boolean

    abstract val isDateOfExpiryCheckDigitCorrect: Boolean

    /**
     * Places the crop of the number field and the crop of its overflow from the optional data side
     * by side. The overflow length is documentNumber.length minus the field length, so a
     * 13-character documentNumber with a 9-wide field takes the first 4 characters of the optional
     * data field.
     */
    protected fun getExtendedDocumentNumberBitmap(documentNumberField: MRZField, optionalDataField: MRZField): Bitmap? {
        val documentNumberExtraField = MRZField(
            optionalDataField.line,
            optionalDataField.offset, documentNumber.length - documentNumberField.length
        )

        // 3dp gap between the two parts
        val r = Resources.getSystem()
        // At density 2.0 the gap is 6 pixels; at 2.625 the product 7.875 rounds to 8.
        val spaceWidth = (3 * r.displayMetrics.density).roundToInt()

        // A missing crop, or a crop whose config is unknown, makes the whole result null rather
        // than a partial image.
        val docNoBM = getBitmapFromField(documentNumberField) ?: return null
        val config = docNoBM.config ?: return null
        val extraBM = getBitmapFromField(documentNumberExtraField) ?: return null
        // The width adds both crops and the gap, and the height is that of the taller crop; for
        // example, crops of 90x20 and 30x24 with a 6-pixel gap give 126x24.
        val bitmap = Bitmap.createBitmap(
            docNoBM.width + extraBM.width + spaceWidth,
            max(docNoBM.height, extraBM.height),
            config
        )
        val canvas = Canvas(bitmap)
        // -0x1 is 0xFFFFFFFF, opaque white, so the gap and the space around the shorter crop are
        // white.
        canvas.drawColor(-0x1)
        // Each crop is centred vertically with a rounded offset: in the 126x24 example the 20-high
        // number goes at y=2, and the 24-high overflow at x=96, y=0.
        canvas.drawBitmap(docNoBM, 0f, (bitmap.height / 2f - docNoBM.height / 2f).roundToInt().toFloat(), null)
        val top = (bitmap.height / 2f - extraBM.height / 2f).roundToInt()
        canvas.drawBitmap(extraBM, (docNoBM.width + spaceWidth).toFloat(), top.toFloat(), null)

        return bitmap
    }

    /**
     * Points at the character just after the overflow in the optional data. With a 13-character
     * documentNumber and a 9-wide field the correction is 4, so the crop starts 4 positions into
     * the optional data, the same place parseDocumentNumberCheckDigit reads the digit from.
     */
    protected fun getExtendedDocumentNumberCheckDigitBitmap(
        documentNumberField: MRZField,
        documentNumberCheckDigitField: MRZField,
        optionalDataField: MRZField
    ): Bitmap? {
        val checkDigitOffsetCorrection = documentNumber.length - documentNumberField.length

        val checkDigitField = MRZField(
            optionalDataField.line,
            optionalDataField.offset + checkDigitOffsetCorrection,
            documentNumberCheckDigitField.length
        )

        return getBitmapFromField(checkDigitField)
    }

    protected fun getName(names: String, namePart: Int): String {
        // The \b anchors split on '<<' only where word characters sit on both sides, so trailing
        // filler runs stay with the last part: 'DOE<<JOHN<PAUL<<<<<<' gives 'DOE' and
        // 'JOHN<PAUL<<<<<<'.
        val nameParts = names.split(Regex("\\b<{2}\\b"))
        var nParts: List<String> = emptyList()
        // Keeps everything up to the last non-empty part and drops trailing empty ones; an empty
        // name leaves nParts empty.
        for (i in nameParts.indices.reversed()) {
            if (nameParts[i].isNotEmpty()) {
                nParts = nameParts.take(i + 1)
                break
            }
        }
        var result: String
        if (nParts.isEmpty()) {
            result = ""
        } else if (nParts[0].startsWith("<<")) {
            if (namePart == 0) {
                result = ""
            } else {
                var name = nParts[namePart - 1].replace("<", " ")
                var start = 0
                var end = name.length - 1

                // Trims from both ends every character at or below a space, which includes the
                // fillers already turned into spaces: for '  JOHN  ' start stops at 2 and end at
                // 5. An all-blank value pushes start past end and gives an empty string.
                var startedChecking = false
                var finishedChecking = false
                while (!finishedChecking && start <= end) {
                    val index = if (!startedChecking) start else end
                    val match = name[index] <= ' '

                    if (!startedChecking) {
                        if (!match) {
                            startedChecking = true
                        } else {
                            start += 1
                        }
                    } else {
                        if (!match) {
                            finishedChecking = true
                        } else {
                            end -= 1
                        }
                    }
                }
                name = name.subSequence(start, end + 1).toString()
                result = name
            }
        } else if (nParts.size == 1 && namePart > 0) {
            result = ""
        } else if (namePart < 0 || nParts.size <= namePart) {
            result = names
        } else {
            var name = nParts[namePart].replace("<", " ")
            var start = 0
            var end = name.length - 1

            var startedChecking = false
            var finishedChecking = false
            while (!finishedChecking && start <= end) {
                val index = if (!startedChecking) start else end
                val match = name[index] <= ' '

                if (!startedChecking) {
                    if (!match) {
                        startedChecking = true
                    } else {
                        start += 1
                    }
                } else {
                    if (!match) {
                        finishedChecking = true
                    } else {
                        end -= 1
                    }
                }
            }
            name = name.subSequence(start, end + 1).toString()
            result = name
        }
        return result
    }

    /**
     * Takes the same branches as getName, but builds a crop of nameField from the offset and
     * length of the trimmed text, so the crop covers the characters getName would return for that
     * part.
     */
    protected fun getNameBitmap(namePart: Int, nameField: MRZField): Bitmap? {
        // Reads the abstract name property; the inner name variables below shadow it.
        val name = name
        val nameParts = name.split(Regex("\\b<{2}\\b"))
        var nParts: List<String> = emptyList()
        for (i in nameParts.indices.reversed()) {
            if (nameParts[i].isNotEmpty()) {
                nParts = nameParts.take(i + 1)
                break
            }
        }
        var result: Bitmap? = null
        if (nParts.isEmpty()) {
            // An empty part becomes a one-pixel-wide ARGB_8888 bitmap as tall as the full-name
            // crop, so callers get an image of matching height; this relies on nameBitmap being
            // non-null.
            result = Bitmap.createBitmap(1, nameBitmap!!.height, Bitmap.Config.ARGB_8888)
        } else if (nParts[0].startsWith("<<")) {
            if (namePart == 0) {
                result = Bitmap.createBitmap(1, nameBitmap!!.height, Bitmap.Config.ARGB_8888)
            } else {
                var name = nParts[namePart - 1].replace("<", " ")
                var start = 0
                var end = name.length - 1

                var startedChecking = false
                var finishedChecking = false
                while (!finishedChecking && start <= end) {
                    val index = if (!startedChecking) start else end
                    val match = name[index] <= ' '
                    if (!startedChecking) {
                        if (!match) {
                            startedChecking = true
                        } else {
                            start += 1
                        }
                    } else {
                        if (!match) {
                            finishedChecking = true
                        } else {
                            end -= 1
                        }
                    }
                }
                name = name.subSequence(start, end + 1).toString()
                if (name.isEmpty()) {
                    result = Bitmap.createBitmap(1, nameBitmap!!.height, Bitmap.Config.ARGB_8888)
                } else {
                    // The crop starts two characters into the field, past the leading '<<', and is
                    // as long as the trimmed text.
                    val namePartField = MRZField(
                        nameField.line,
                        nameField.offset + 2, name.length
                    )
                    result = getBitmapFromField(namePartField)
                }
            }
        } else if (nParts.size == 1 && namePart > 0) {
            result = Bitmap.createBitmap(1, nameBitmap!!.height, Bitmap.Config.ARGB_8888)
        } else if (namePart < 0 || nParts.size <= namePart) {
            // An out-of-range part falls back to the whole-name crop, as getName falls back to the
            // whole string.
            result = nameBitmap
        } else {
            var name = nParts[namePart].replace("<", " ")
            var start = 0
            var end = name.length - 1

            var startedChecking = false
            var finishedChecking = false
            while (!finishedChecking && start <= end) {
                val index = if (!startedChecking) start else end
                val match = name[index] <= ' '
                if (!startedChecking) {
                    if (!match) {
                        startedChecking = true
                    } else {
                        start += 1
                    }
                } else {
                    if (!match) {
                        finishedChecking = true
                    } else {
                        end -= 1
                    }
                }
            }
            name = name.subSequence(start, end + 1).toString()
            val namePartField: MRZField
            // Part 0 starts at the field offset, and part 1 skips the first part and the
            // two-character separator. For 'DOE<<JOHN<PAUL<<<<<<' at offset 5 the crops are offset
            // 5 with length 3 and offset 10 with length 9.
            if (namePart == 0) {
                namePartField = MRZField(nameField.line, nameField.offset, name.length)
            } else {
                namePartField = MRZField(
                    nameField.line,
                    nameField.offset + nParts[0].length + 2, name.length
                )
            }
            result = getBitmapFromField(namePartField)
        }
        return result
    }

    /**
     * A '<' in the check-digit position marks a number that continues in the optional data. For
     * optional data '34567<<<<<<<<<' the index is 4, so '3456' is appended and '7' is left as the
     * digit that parseDocumentNumberCheckDigit returns.
     */
    protected fun parseDocumentNumber(
        documentNumberField: MRZField,
        documentNumberCheckDigitField: MRZField,
        optionalDataField: MRZField
    ): String {
        var documentNumber = getField(documentNumberField)
        val documentNumberCheckDigit = getField(documentNumberCheckDigitField)
        val optionalData = getField(optionalDataField)

        // The index starts at the character just before the first '<'. It is -2 when there is no
        // '<' at all and -1 when '<' comes first, and both cases leave the number unchanged.
        var filler = optionalData.indexOf("<") - 1
        while (filler > -1 && optionalData[filler] == '<') {
            filler--
        }
        if (documentNumberCheckDigit == "<" && filler > -1) {
            // The substring stops before the index, because the character there is the real check
            // digit.
            documentNumber += optionalData.substring(0, filler)
        }
        return documentNumber
    }

    /**
     * Uses the same index as parseDocumentNumber, so the returned digit is the character just
     * after the appended overflow; in every other case the check-digit field is returned as read,
     * a '<' included.
     */
    protected fun parseDocumentNumberCheckDigit(documentNumberCheckDigitField: MRZField, optionalDataField: MRZField): String {
        var documentNumberCheckDigit = getField(documentNumberCheckDigitField)
        val documentNumberExtra = getField(optionalDataField)

        var lastDocNrCharIdx = documentNumberExtra.indexOf("<") - 1
        while (lastDocNrCharIdx > -1 && documentNumberExtra[lastDocNrCharIdx] == '<') {
            lastDocNrCharIdx--
        }
        if (documentNumberCheckDigit == "<" && lastDocNrCharIdx > -1) {
            documentNumberCheckDigit = documentNumberExtra.substring(lastDocNrCharIdx, lastDocNrCharIdx + 1)
        }
        return documentNumberCheckDigit
    }

    /**
     * Reverses getName for two parts: spaces become '<' and the given names follow a '<<'
     * separator, so ('ANNA MARIA', 'DE VRIES') gives 'DE<VRIES<<ANNA<MARIA'. The result is not
     * padded to any field length.
     */
    protected fun toName(firstName: String, lastName: String): String {
        val first = "<<" + firstName.replace(" ".toRegex(), "<")
        val last = lastName.replace(" ".toRegex(), "<")
        return last + first
    }
}
