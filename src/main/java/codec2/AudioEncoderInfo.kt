/*
 * Audio encoder info whose construction throws when the codec has no audio capabilities.
 */
package codec2

import android.media.MediaCodecInfo

class AudioEncoderInfo(
    codecInfo: MediaCodecInfo,
    mime: String
) : BaseCodecInfo(codecInfo, mime), EncoderInfo {
    private val audioCapabilities =
        codecCapabilities.audioCapabilities!!
}
