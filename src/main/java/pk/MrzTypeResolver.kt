/*
 * Classifies a machine-readable zone by its total character count, lines times width, so shapes
 * with equal products match alike; a leading 'V' separates the paired types.
 */
package pk

import nl.galtatia.mrtd.model.MRZType
import nl.galtatia.ocr.engine.mrz.MachineReadableZone

fun MachineReadableZone.mrzTypeOf(): MRZType =
    when (lineCount * lineWidth) {
        30 -> MRZType.EDL
        72 -> if (lines[0][0] == 'V') MRZType.MRV_B else MRZType.TD2
        90 -> MRZType.TD1
        88 -> if (lines[0][0] == 'V') MRZType.MRV_A else MRZType.TD3
        else -> MRZType.CUSTOM
    }
