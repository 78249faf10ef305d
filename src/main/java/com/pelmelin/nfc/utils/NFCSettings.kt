package com.pelmelin.nfc.utils

import android.content.Context
import android.content.SharedPreferences

import android.preference.PreferenceManager

/**
 * Manages NFCSettings for the ReadID NFC chip reading library.
 *
 */
class NFCSettings(
    context: Context
) {
    /**
     * Each property reads the preferences on every access, so a stored change takes effect without
     * creating a new NFCSettings.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Checks whether the NFC reading library should use Active Authentication.
     * The boolean is read from the [SharedPreferences].
     *
     * @return a boolean stating whether readers should use Active Authentication.
     */
    val isAaEnabled: Boolean get() = preferences.getBoolean(AA_ENABLED, BOOLEAN_SETTING_AA_ENABLED)

    /**
     * Checks whether the NFC reading library should use EACCA.
     * The boolean is read from the [SharedPreferences].
     *
     * @return a boolean stating whether readers should use EACCA.
     */
    val isEacCaEnabled: Boolean get() = preferences.getBoolean(EAC_CA_ENABLED, BOOLEAN_SETTING_EAC_CA_ENABLED)

    /**
     * Gets the minimum timeout [ms] for the [android.nfc.tech.IsoDep] class.
     * If there is no value saved in the [SharedPreferences], a default value of `30000` ms will be read.
     *
     * @return the integer value of the minimum timeout of the IsoDep class.
     */
    val minimumIsoDepTimeout: Int get() = preferences.getInt(MINIMUM_ISO_DEP_TIMEOUT, INTEGER_SETTING_MINIMUM_ISO_DEP_TIMEOUT)

    /**
     * Gets the maximum buffer block size for an Extended Length APDU.
     * If there is no value saved in the [SharedPreferences], a default value of `0` will be read.
     *
     * @return the maximum buffer block size for an Extended Length APDU.
     */
    val extendedLengthMaxBufferBlockSize: Int get() = preferences.getInt(EXTENDED_LENGTH_MAX_BLOCK_SIZE, INTEGER_SETTING_EXTENDED_LENGTH_MAX_BLOCK_SIZE)

    private companion object {
        // These keys identify values already stored on devices. Renaming a key silently drops the
        // stored value back to its default.
        private const val AA_ENABLED = "boolean_setting_aa_enabled"
        private const val EAC_CA_ENABLED = "boolean_setting_eac_ca_enabled"
        private const val MINIMUM_ISO_DEP_TIMEOUT = "integer_setting_minimum_iso_dep_timeout"
        private const val EXTENDED_LENGTH_MAX_BLOCK_SIZE = "integer_setting_extended_length_max_buffer_block_size"

        private const val BOOLEAN_SETTING_AA_ENABLED = true
        private const val BOOLEAN_SETTING_EAC_CA_ENABLED = true
        // 30000 ms equals 30 seconds.
        private const val INTEGER_SETTING_MINIMUM_ISO_DEP_TIMEOUT = 30000
        private const val INTEGER_SETTING_EXTENDED_LENGTH_MAX_BLOCK_SIZE = 0
    }
}
