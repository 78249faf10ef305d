/*
 * Declares a final detector class whose package-private constructor hands
 * BarcodeFormats.ALL_FORMATS to its superclass constructor.
 */
package app.barcode.detector;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.f3_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p4_2;

public final class BarcodeDetectorImpl extends f3_2 implements p4_2 {

    BarcodeDetectorImpl(BarcodeOptions barcodeOptions) {
        super(BarcodeFormats.ALL_FORMATS);
    }
}
