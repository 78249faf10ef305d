package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * @property dg1 Data group 1
 * @property dg2 Data group 2
 * @property dg3 Data group 3
 * @property dg4 Data group 4
 * @property dg7 Data group 7
 * @property dg11 Data group 11
 * @property dg12 Data group 12
 * @property dg13 Data group 13
 * @property dg14 Data group 14
 * @property dg15 Data group 15
 * @property efCom EF.COM data
 * @property efSod EF.SOD data
 */
@Keep
data class DocumentIcaoDataGroups(
    @c_2("dg1") val dg1: IcaoDocumentDG1? = null,
    @c_2("dg2") val dg2: IcaoDocumentDG2? = null,
    @c_2("dg3") val dg3: IcaoDocumentDG3? = null,
    @c_2("dg4") val dg4: IcaoDocumentDG4? = null,
    @c_2("dg7") val dg7: IcaoDocumentDG7? = null,
    @c_2("dg11") val dg11: IcaoDocumentDG11? = null,
    @c_2("dg12") val dg12: IcaoDocumentDG12? = null,
    @c_2("dg13") val dg13: IcaoDocumentDG13? = null,
    @c_2("dg14") val dg14: IcaoDocumentDG14? = null,
    @c_2("dg15") val dg15: IcaoDocumentDG15? = null,
    @c_2("efCom") val efCom: DocumentEFCom? = null,
    @c_2("efSod") val efSod: DocumentEFSod? = null
)
