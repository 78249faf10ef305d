package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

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
    @SerializedName("dg1") val dg1: IcaoDocumentDG1? = null,
    @SerializedName("dg2") val dg2: IcaoDocumentDG2? = null,
    @SerializedName("dg3") val dg3: IcaoDocumentDG3? = null,
    @SerializedName("dg4") val dg4: IcaoDocumentDG4? = null,
    @SerializedName("dg7") val dg7: IcaoDocumentDG7? = null,
    @SerializedName("dg11") val dg11: IcaoDocumentDG11? = null,
    @SerializedName("dg12") val dg12: IcaoDocumentDG12? = null,
    @SerializedName("dg13") val dg13: IcaoDocumentDG13? = null,
    @SerializedName("dg14") val dg14: IcaoDocumentDG14? = null,
    @SerializedName("dg15") val dg15: IcaoDocumentDG15? = null,
    @SerializedName("efCom") val efCom: DocumentEFCom? = null,
    @SerializedName("efSod") val efSod: DocumentEFSod? = null
)
