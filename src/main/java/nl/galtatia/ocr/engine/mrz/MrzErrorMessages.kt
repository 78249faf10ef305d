package nl.galtatia.ocr.engine.mrz

/** Messages of the exceptions the factories throw for a zone they cannot read. */
object MrzErrorMessages {
    @JvmStatic
    fun invalidMachineReadableZone(): String = "Invalid machine readable zone"

    @JvmStatic
    fun errorMessage(): String = "No travel document layout matches this machine readable zone"

    @JvmStatic
    fun message(): String = "The machine readable zone does not have this document's layout"

    @JvmStatic
    fun invalidMrzMessage(): String = "Invalid MRZ: no vehicle registration layout matches"

    @JvmStatic
    fun unsupportedZone(): String = "Unsupported machine readable zone"
}
