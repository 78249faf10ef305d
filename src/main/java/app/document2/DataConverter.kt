/*
 * Converts values read from travel-document chips and machine-readable zones into the display and
 * model forms used elsewhere: country codes become names or nationalities, filler-padded names
 * become readable text and back, six-digit dates get full years, and face-image records become
 * FaceImage objects. Date handling chains convertDateFormat into formatIncompleteDate when a date
 * has filler characters, while parseDateOfBirth moves a parsed date forward by whole centuries
 * through advanceCenturiesUntil. Face records in the older format are mapped by enum ordinal, and
 * those in the newer block format go through the private map* functions. The object has no mutable
 * state apart from its shared logger.
 */
package app.document2

import java.io.ByteArrayInputStream
import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger

import nl.galtatia.mrtd.model.FaceImage
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.Image
import net.sf.scuba.data.Country as CountryLookup

import net.sf.scuba.data.Gender

import org.jmrtd.lds.iso19794.FaceImageInfo
import org.jmrtd.lds.iso19794.FaceInfo

import org.jmrtd.lds.iso39794.FaceImageCaptureDevice2DBlock
import org.jmrtd.lds.iso39794.FaceImageDataBlock
import org.jmrtd.lds.iso39794.FaceImageInformation2DBlock
import org.jmrtd.lds.iso39794.FaceImageRepresentationBlock

object DataConverter {
    private val logger = Logger.getLogger("nl.galtatia")

    /**
     * Adds whole centuries while the date is still before until, so the result is the first date
     * on or after until that keeps the same day and month. For example, 1990-05-01 with until
     * 2000-01-01 becomes 2090-05-01, and a from that is already on or after until comes back
     * unchanged.
     */
    private fun advanceCenturiesUntil(from: Date, until: Date): Date {
        val calendar = Calendar.getInstance()
        var current = from
        while (current.before(until)) {
            calendar.time = current
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 100)
            current = calendar.time
        }
        return current
    }

    private fun mapFaceSourceType(sourceType: FaceImageCaptureDevice2DBlock.CaptureDeviceTechnologyId2DCode?): FaceImage.SourceType {
        return when (sourceType) {
            // A missing capture-device block yields null here, and it is treated the same as an
            // explicit UNKNOWN.
            null, FaceImageCaptureDevice2DBlock.CaptureDeviceTechnologyId2DCode.UNKNOWN -> FaceImage.SourceType.UNKNOWN
            FaceImageCaptureDevice2DBlock.CaptureDeviceTechnologyId2DCode.STATIC_PHOTOGRAPH_FROM_UNKNOWN_SOURCE -> FaceImage.SourceType.STATIC_PHOTO_UNKNOWN_SOURCE
            FaceImageCaptureDevice2DBlock.CaptureDeviceTechnologyId2DCode.STATIC_PHOTOGRAPH_FROM_DIGITAL_STILL_IMAGE_CAMERA -> FaceImage.SourceType.STATIC_PHOTO_DIGITAL_CAM
            FaceImageCaptureDevice2DBlock.CaptureDeviceTechnologyId2DCode.STATIC_PHOTOGRAPH_FROM_SCANNER -> FaceImage.SourceType.STATIC_PHOTO_SCANNER
            FaceImageCaptureDevice2DBlock.CaptureDeviceTechnologyId2DCode.VIDEO_FRAME_FROM_UNKNOWN_SOURCE -> FaceImage.SourceType.VIDEO_FRAME_UNKNOWN_SOURCE
            FaceImageCaptureDevice2DBlock.CaptureDeviceTechnologyId2DCode.VIDEO_FRAME_FROM_ANALOGUE_VIDEO_CAMERA -> FaceImage.SourceType.VIDEO_FRAME_ANALOG_CAM
            FaceImageCaptureDevice2DBlock.CaptureDeviceTechnologyId2DCode.VIDEO_FRAME_FROM_DIGITAL_VIDEO_CAMERA -> FaceImage.SourceType.VIDEO_FRAME_DIGITAL_CAM
        }
    }

    private fun mapColorSpace(colorSpace: FaceImageInformation2DBlock.ImageColourSpaceCode?): Image.ImageColorSpace {
        return when (colorSpace) {
            null, FaceImageInformation2DBlock.ImageColourSpaceCode.UNKNOWN -> Image.ImageColorSpace.UNSPECIFIED
            FaceImageInformation2DBlock.ImageColourSpaceCode.OTHER -> Image.ImageColorSpace.OTHER
            FaceImageInformation2DBlock.ImageColourSpaceCode.RGB_24BIT -> Image.ImageColorSpace.RGB24
            // The 48-bit RGB and 16-bit greyscale codes both map to OTHER instead of a named
            // colour space.
            FaceImageInformation2DBlock.ImageColourSpaceCode.RGB_48BIT -> Image.ImageColorSpace.OTHER
            FaceImageInformation2DBlock.ImageColourSpaceCode.YUV_422 -> Image.ImageColorSpace.YUV422
            FaceImageInformation2DBlock.ImageColourSpaceCode.GREYSCALE_8BIT -> Image.ImageColorSpace.GRAY8
            FaceImageInformation2DBlock.ImageColourSpaceCode.GREYSCALE_16BIT -> Image.ImageColorSpace.OTHER
        }
    }

    private fun mapImageDataType(codingFormat: FaceImageInformation2DBlock.ImageDataFormatCode?): Image.ImageDataType {
        return when (codingFormat) {
            // A missing or UNKNOWN format code is treated as JPEG.
            null, FaceImageInformation2DBlock.ImageDataFormatCode.UNKNOWN, FaceImageInformation2DBlock.ImageDataFormatCode.JPEG -> Image.ImageDataType.TYPE_JPEG
            FaceImageInformation2DBlock.ImageDataFormatCode.JPEG2000_LOSSY, FaceImageInformation2DBlock.ImageDataFormatCode.JPEG2000_LOSSLESS -> Image.ImageDataType.TYPE_JPEG2000
        }
    }

    /**
     * Resolves raw as a country code and returns its name. A null input gives an empty string, and
     * a failed lookup or one without a name gives raw back unchanged.
     */
    fun parseName(raw: String?): String {
        if (raw == null) {
            return ""
        }
        val country = try {
            CountryLookup.getInstance(raw)
        } catch (e: Exception) {
            logger.log(Level.WARNING, "Unexpected exception", e)
            return raw
        }
        return country?.name ?: raw
    }

    fun joinName(lastName: String, givenNames: String): String {
        return "$lastName, $givenNames"
    }

    /**
     * The two-digit year window starts 100 years before today, so two-digit years resolve into the
     * past century. With today 2024-06-01, "300101" becomes 1930-01-01 and "240101" becomes
     * 2024-01-01. A null outputFormat makes the SimpleDateFormat constructor throw, and the outer
     * catch then returns the input.
     */
    fun convertDateFormat(yymmdd: String, today: Date, outputFormat: String?): String {
        return try {
            val calendar = Calendar.getInstance()
            calendar.time = today
            calendar.add(Calendar.YEAR, -100)
            val twoDigitYearStart = calendar.time
            val mrzDateFormat = SimpleDateFormat("yyMMdd", Locale.ROOT)
            mrzDateFormat.set2DigitYearStart(twoDigitYearStart)
            val outputDateFormat = SimpleDateFormat(outputFormat, Locale.ROOT)
            try {
                outputDateFormat.format(mrzDateFormat.parse(yymmdd))
            } catch (e: ParseException) {
                logger.log(Level.FINEST, "Parse exception in date", e)
                // Only a ParseException, such as one from filler characters, reaches
                // formatIncompleteDate. The IllegalArgumentException it throws for unsupported
                // shapes falls through to the outer catch below, which returns the input.
                formatIncompleteDate(yymmdd, today, mrzDateFormat, outputDateFormat)
            }
        } catch (e2: Exception) {
            logger.log(Level.WARNING, "Exception", e2)
            logger.warning("Returning input date, probably wrong format")
            yymmdd
        }
    }

    fun parseDateOfBirth(yymmdd: String, today: Date, upperBoundDateString: String?, outputFormat: String?): String {
        return try {
            val calendar = Calendar.getInstance()
            val inputFormat = SimpleDateFormat("yyMMdd", Locale.ROOT)
            // This parse uses the default two-digit year window of SimpleDateFormat, not the
            // window based on today.
            val birthDate = inputFormat.parse(yymmdd)
            val outputDateFormat = SimpleDateFormat(outputFormat, Locale.ROOT)
            calendar.time = today
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 100)
            // Setting the year start here only matters if outputFormat has a two-digit year. The
            // format-then-parse round trip re-resolves the date through that window.
            outputDateFormat.set2DigitYearStart(today)
            var formattedBirthDate = outputDateFormat.parse(outputDateFormat.format(birthDate))
            // If no bound string is given, or it fails to parse with outputFormat, the bound stays
            // at 2000-01-01.
            var upperBoundDate: Date? = GregorianCalendar(2000, 0, 1).time
            try {
                if (upperBoundDateString != null) upperBoundDate = outputDateFormat.parse(upperBoundDateString)
            } catch (e: ParseException) {
                logger.log(Level.FINEST, "Failed to parse date of birth, falling back to lower bound date $upperBoundDate", e)
            }
            // Both the parsed date and the bound are expressed in outputFormat before
            // advanceCenturiesUntil shifts the date forward by centuries.
            outputDateFormat.format(advanceCenturiesUntil(formattedBirthDate!!, upperBoundDate!!))
        } catch (e2: Exception) {
            logger.log(Level.WARNING, "Exception", e2)
            logger.warning("Returning input date, probably wrong format")
            yymmdd
        }
    }

    /**
     * Handles MRZ dates with filler characters. "YY<<<<" becomes "00.00.YYYY" and "YYMM<<" becomes
     * "00.MM.YYYY", with the century resolved by the two-digit window of inputDateFormat. With the
     * window from convertDateFormat and today 2024-06-01, "8507<<" gives "00.07.1985". Only
     * ParseException is caught here, so other inputs leave through the IllegalArgumentException
     * thrown at the end.
     */
    fun formatIncompleteDate(yymmdd: String, upperBoundDate: Date, inputDateFormat: SimpleDateFormat, outputDateFormat: SimpleDateFormat?): String {
        return try {
            val yearOnlyPattern = Regex("[0-9]{2}<<<<")
            val yearMonthPattern = Regex("[0-9]{4}<<")
            if (yearOnlyPattern.matches(yymmdd) || yearMonthPattern.matches(yymmdd)) {
                val year = yymmdd.substring(0, 2)
                val calendar = Calendar.getInstance()
                return if (yearOnlyPattern.matches(yymmdd)) {
                    // Day and month are filled with 01 only so that the year can be parsed.
                    val parsed = inputDateFormat.parse("${year}0101")
                    calendar.time = parsed ?: Date()
                    "00.00.${String.format(Locale.ROOT, "%04d", calendar.get(Calendar.YEAR))}"
                } else {
                    if (!yearMonthPattern.matches(yymmdd)) {
                        throw IllegalArgumentException("Unsupported incomplete date format")
                    }
                    val parsed = inputDateFormat.parse("$year${yymmdd.substring(2, 4)}01")
                    calendar.time = parsed ?: Date()
                    "00.${String.format(Locale.ROOT, "%02d", calendar.get(Calendar.MONTH) + 1)}.${String.format(Locale.ROOT, "%04d", calendar.get(Calendar.YEAR))}"
                }
            }
            throw IllegalArgumentException("Unsupported incomplete date format")
        } catch (e: ParseException) {
            logger.log(Level.WARNING, "Returning input date, probably wrong format", e)
            yymmdd
        }
    }

    /**
     * Turns '<' fillers into spaces. The double space left by a "<<" separator becomes either a
     * single space or ", " before runs of spaces collapse. With the flag false,
     * "SMITH<<JOHN<PAUL<<<" becomes "SMITH, JOHN PAUL".
     */
    fun toDisplayName(name: String?, includeSecondaryIdentifier: Boolean): String? {
        return name?.replace("<", " ")
            ?.trim { it <= ' ' }
            ?.replace("  ", if (includeSecondaryIdentifier) " " else ", ")
            ?.replace(Regex(" +"), " ")
            ?.trim { it <= ' ' }
    }

    /**
     * Any exception thrown by the formatter is logged, and originalDate is returned in place of a
     * formatted value.
     */
    fun formatDate(date: Date?, format: DateFormat, originalDate: String?): String? {
        return try {
            format.format(date)
        } catch (e: Exception) {
            logger.log(Level.WARNING, "Exception", e)
            logger.warning("Returning input date, probably wrong format")
            originalDate
        }
    }

    /**
     * An entry whose image fails to read with an IOException is logged and left out, so the list
     * can be shorter than the record count. A null or empty record list gives an empty list.
     */
    fun getFaceImages(faceInfo: FaceInfo, imageReporterEnabled: Boolean): List<FaceImage> {
        val faceImageInfos = faceInfo.getFaceImageInfos()
        val faceImages = ArrayList<FaceImage>(faceImageInfos?.size ?: 0)
        if (faceImageInfos != null && !faceImageInfos.isEmpty()) {
            if (faceImageInfos.size != 1) {
                logger.info("Found " + faceImageInfos.size + " face image infos in face info")
            }
            for (info in faceImageInfos) {
                try {
                    faceImages.add(toFaceImage(info!!, imageReporterEnabled))
                } catch (e: IOException) {
                    logger.log(Level.WARNING, "Error interpreting face image info", e)
                }
            }
        } else {
            logger.info("No face image infos in face info")
        }
        return faceImages
    }

    /**
     * Follows the same rules as getFaceImages, but for representation blocks of the newer block
     * format.
     */
    fun getFaceImagesFromBlock(faceImageDataBlock: FaceImageDataBlock, imageReporterEnabled: Boolean): List<FaceImage> {
        val faceImageInfos = faceImageDataBlock.getRepresentationBlocks()
        val faceImages = ArrayList<FaceImage>(faceImageInfos?.size ?: 0)
        if (faceImageInfos != null && !faceImageInfos.isEmpty()) {
            if (faceImageInfos.size != 1) {
                logger.info("Found " + faceImageInfos.size + " face image infos in face info")
            }
            for (info in faceImageInfos) {
                try {
                    faceImages.add(toFaceImageFromRepresentation(info!!, imageReporterEnabled))
                } catch (e: IOException) {
                    logger.log(Level.WARNING, "Error interpreting face image info", e)
                }
            }
        } else {
            logger.info("No face image infos in face info")
        }
        return faceImages
    }

    fun toFaceImage(faceImageInfo: FaceImageInfo, imageReporterEnabled: Boolean): FaceImage {
        // The whole image is read into memory and the source stream is closed by use. FaceImage
        // then receives its own in-memory stream.
        val imageBytes = faceImageInfo.getImageInputStream().use { imageStream -> imageStream!!.readBytes() }
        // The integer codes in the record are used as positions in the model enums, so each code
        // must be a valid index into the matching entries list.
        val imageDataType = Image.ImageDataType.entries.get(faceImageInfo.getImageDataType())
        val imageColorSpace = Image.ImageColorSpace.entries.get(faceImageInfo.getColorSpace())
        return FaceImage(
                faceImageInfo.getWidth(),
                faceImageInfo.getHeight(),
                imageDataType,
                imageColorSpace,
                FaceImage.SourceType.entries.get(faceImageInfo.getSourceType()),
                ByteArrayInputStream(imageBytes),
                imageReporterEnabled
        )
    }

    fun toFaceImageFromRepresentation(faceImageRepresentationBlock: FaceImageRepresentationBlock, imageReporterEnabled: Boolean): FaceImage {
        val imageBytes = faceImageRepresentationBlock.getImageInputStream().use { imageStream -> imageStream!!.readBytes() }
        val meta = faceImageRepresentationBlock.getImageRepresentation2DBlock()
        // Each nested metadata block may be absent. A null anywhere in the chain reaches the
        // mapping functions, which turn it into their unknown or default value.
        val sourceType = meta?.getCaptureDevice2DBlock()?.getCaptureDeviceTechnologyId2D()
        val imageDataType = mapImageDataType(meta?.getImageInformation2DBlock()?.getImageDataFormatCode())
        val imageColorSpace = mapColorSpace(meta?.getImageInformation2DBlock()?.getImageColourSpaceCode())
        val sourceTypeMapped = mapFaceSourceType(sourceType)

        return FaceImage(
                faceImageRepresentationBlock.getWidth(),
                faceImageRepresentationBlock.getHeight(),
                imageDataType,
                imageColorSpace,
                sourceTypeMapped,
                ByteArrayInputStream(imageBytes),
                imageReporterEnabled
        )
    }

    fun mapGender(gender: Gender?): ICAODocumentContent.Gender {
        return when (gender) {
            Gender.MALE -> ICAODocumentContent.Gender.MALE
            Gender.FEMALE -> ICAODocumentContent.Gender.FEMALE
            Gender.UNSPECIFIED -> ICAODocumentContent.Gender.UNSPECIFIED
            // A null gender is mapped to UNKNOWN rather than rejected.
            Gender.UNKNOWN, null -> ICAODocumentContent.Gender.UNKNOWN
            else -> ICAODocumentContent.Gender.UNKNOWN
        }
    }

    /**
     * Prefers the nationality of the resolved country, then its name, then raw itself. A null
     * input gives an empty string, and a failed lookup returns raw.
     */
    fun getNationality(raw: String?): String {
        if (raw == null) {
            return ""
        }
        val country = try {
            CountryLookup.getInstance(raw)
        } catch (e: Exception) {
            logger.log(Level.WARNING, "Unexpected exception", e)
            return raw
        }
        return country?.nationality ?: country?.name ?: raw
    }

    fun formatNameParts(lastName: String?, primaryIdentifier: String?): String {
        // Passes true so that a "<<" inside either part collapses to a single space and does not
        // add another comma.
        return toDisplayName(lastName, true) + ", " + toDisplayName(primaryIdentifier, true)
    }

    /**
     * Reorders an eight-character DDMMYYYY string into YYYYMMDD, so "31121999" becomes "19991231".
     * The characters are not checked to be digits. Input of any other length, including null, is
     * logged and returned unchanged.
     */
    fun reverseDateOrder(date: String?): String? {
        if (date == null || date.length != 8) {
            logger.warning("Unexpected date format")
            return date
        }
        val part1 = date.substring(0, 2)
        val part2 = date.substring(2, 4)
        val part3 = date.substring(4, 8)
        return part3 + part2 + part1
    }

    /**
     * Roughly reverses joinName and toDisplayName. "Smith, John Paul" is upper-cased with the
     * default locale, the ", " becomes the "<<" separator and the other spaces become '<', giving
     * "SMITH<<JOHN<PAUL". No padding to a fixed field length is added.
     */
    fun toMrzName(name: String?): String? {
        return if (name != null) {
            val upperCased = name.uppercase(Locale.getDefault())
            val trimmed = upperCased.replace(", ", "  ").trim { it <= ' ' }
            trimmed.replace(" ", "<")
        } else {
            null
        }
    }
}
