/*
 * Converts reader configuration and API-layer model objects into the holder and enum types used
 * for logging and analytics. Each mapper builds or fills one target and returns it, and no state
 * is kept between calls. The injected MrzMapper2 is used only to normalise the allowedFIDs list.
 * The shared instance comes from getInstance and is built on first use.
 */
package mapping

import jj.MiscHolder
import kj.ApiAnalyticsHolder
import nl.galtatia.logging.data.ChipType
import nl.galtatia.logging.data.Dimension
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.api.APICall

public class ModelMapper(private val projectionSupport: MrzMapper2) {
    /**
     * Overwrites each listed field of destination and returns that same object; by default a fresh
     * MiscHolder is filled.
     */
    public fun copyInto(source: MRTDConfiguration, destination: MiscHolder = MiscHolder()): MiscHolder {
        destination.setAaEnabled(source.aaEnabled)
        destination.setAllowedFIDs(projectionSupport.sortedUniqueInts(source.allowedFIDs))
        destination.setBacByDefaultEnabled(source.bacByDefaultEnabled)
        destination.setClientServerBaseUrl(source.clientServerBaseUrl)
        destination.setClientServerHttpRetries(source.clientServerHttpRetries)
        destination.setClientServerHttpWaitPeriod(source.clientServerHttpWaitPeriod)
        destination.setCscaKeyStoreTypeName(source.cscaKeyStoreTypeName)
        destination.setDebugModeEnabled(source.debugModeEnabled)
        // Enum values are stored by constant name, and a null enum stays null.
        destination.setDocumentType(source.documentType?.name)
        destination.setDscsEnabled(source.dscsEnabled)
        destination.setEaccaEnabled(source.eaccaEnabled)
        destination.setExtendedLengthAPDUEnabled(source.extendedLengthAPDUEnabled)
        destination.setExtendedLengthMaxBufferBlockSize(source.extendedLengthMaxBufferBlockSize)
        destination.setNfcMinimalIsoDepTimeout(source.nfcMinimalIsoDepTimeout)
        destination.setNfcReaderModePresenceCheckDelay(source.nfcReaderModePresenceCheckDelay)
        destination.setPaceEnabled(source.paceEnabled)
        destination.setAccessControlPriority(source.accessControlPriority?.name)
        return destination
    }

    /**
     * A null call gives null; otherwise only duration and timeout are copied into a new holder.
     */
    public fun mapApiCall(call: APICall?): ApiAnalyticsHolder? {
        return if (call == null) {
            null
        } else ApiAnalyticsHolder().let { holder ->
            holder.setDuration(call.duration)
            holder.setTimeout(call.timeout)
            holder
        }
    }

    public fun mapDimension(dimension: nl.galtatia.mrtd.model.Dimension?): Dimension? {
        return if (dimension == null) {
            null
        } else {
            Dimension.of(dimension.width, dimension.height)
        }
    }

    /**
     * Every named source constant has a fixed counterpart, and any other source constant maps to
     * UNKNOWN instead of failing.
     */
    public fun mapChipType(src: nl.galtatia.mrtd.model.ChipType): ChipType {
        return when (src) {
            nl.galtatia.mrtd.model.ChipType.IsoDep -> {
                ChipType.ISO_DEP
            }
            nl.galtatia.mrtd.model.ChipType.MifareClassic -> {
                ChipType.MIFARE_CLASSIC
            }
            nl.galtatia.mrtd.model.ChipType.MifareUltralight -> {
                ChipType.MIFARE_ULTRA_LIGHT
            }
            nl.galtatia.mrtd.model.ChipType.Ndef -> {
                ChipType.NDEF
            }
            nl.galtatia.mrtd.model.ChipType.NdefFormatable -> {
                ChipType.NDEF_FORMATABLE
            }
            nl.galtatia.mrtd.model.ChipType.NfcA -> {
                ChipType.NFC_A
            }
            nl.galtatia.mrtd.model.ChipType.NfcB -> {
                ChipType.NFC_B
            }
            nl.galtatia.mrtd.model.ChipType.NfcBarcode -> {
                ChipType.NFC_BARCODE
            }
            nl.galtatia.mrtd.model.ChipType.NfcF -> {
                ChipType.NFC_F
            }
            nl.galtatia.mrtd.model.ChipType.NfcV -> {
                ChipType.NFC_V
            }
            else -> {
                ChipType.UNKNOWN
            }
        }
    }

    /**
     * The nested object is initialised on first access, so this instance and its MrzMapper2 are
     * created once, when getInstance is first called.
     */
    private object InstanceHolder {
        public val instance: ModelMapper = ModelMapper(MrzMapper2.getInstance())
    }

    public companion object {
        public fun getInstance(): ModelMapper {
            return ModelMapper.InstanceHolder.instance
        }
    }
}
