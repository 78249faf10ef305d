/*
 * Maps data group names to file identifiers (DG11 to 0x010B) and back; unknown identifiers give
 * null from fromFid.
 */
package nl.galtatia.mrtd.model

enum class DGsEnum(val fid: Short) {
  DG1(0x0101.toShort()),
  DG2(0x0102.toShort()),
  DG5(0x0105.toShort()),
  DG6(0x0106.toShort()),
  DG7(0x0107.toShort()),
  DG8(0x0108.toShort()),
  DG9(0x0109.toShort()),
  DG10(0x010A.toShort()),
  DG11(0x010B.toShort()),
  DG12(0x010C.toShort()),
  DG13(0x010D.toShort()),
  DG16(0x0110.toShort());

  companion object {
    /**
     * Built once from entries; every fid is distinct, so associateBy drops no entry.
     */
    private val DG_ENUMS: Map<Short, DGsEnum> = entries.associateBy(DGsEnum::fid)

    /**
     * A null set gives null, not an empty set.
     */
    @JvmStatic
    fun convertToIdSet(set: Set<DGsEnum>?): Set<Short>? {
      return set?.map { it.fid }?.toSet()
    }

    @JvmStatic
    fun convertToStringSet(set: Set<DGsEnum>?): Set<String>? {
      return set?.map { it.name }?.toSet()
    }


    @JvmStatic
    fun fromFid(s: Short): DGsEnum? {
      return DG_ENUMS[s]
    }

    @JvmStatic
    fun hasFid(s: Short): Boolean {
      return DG_ENUMS.containsKey(s)
    }
  }
}
