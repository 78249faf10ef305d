package nl.galtatia.ocr.engine.mrz

import androidx.annotation.Keep

/** A fixed slice of a zone: [length] characters from [offset] on line [line]. */
@Keep
class MRZField(val line: Int, val offset: Int, val length: Int)
