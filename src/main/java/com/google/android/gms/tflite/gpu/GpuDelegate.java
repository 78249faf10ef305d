/*
 * Wraps a native GPU delegate. The JNI client library is loaded when the class initializes, the
 * constructor creates the native delegate and stores its handle, and close releases it.
 */
package com.google.android.gms.tflite.gpu;

import java.io.Closeable;

import org.tensorflow.lite.annotations.UsedByReflection;
import org.tensorflow.lite.gpu.a;

@UsedByReflection
public class GpuDelegate implements Closeable {

    static {
        System.loadLibrary("tensorflowlite_jni_gms_client");
    }

    /**
     * Handle returned by createDelegate. It is reset to zero after close, so later close calls do
     * nothing.
     */
    private long delegateHandle;

    private static native long createDelegate(boolean precisionLossAllowed,
                                              boolean quantizedModelsAllowed,
                                              int inferencePriority,
                                              String cacheDir,
                                              String modelToken);

    private static native void deleteDelegate(long delegateHandle);

    @UsedByReflection
    public GpuDelegate() {
        this(new a());
    }

    @UsedByReflection
    public GpuDelegate(a options) {
        delegateHandle = createDelegate(options.e(),
                options.a(),
                options.b(),
                options.d(),
                options.c());
    }

    @Override
    public final void close() {
        // The zero check stops the same native delegate from being deleted twice.
        if (delegateHandle != 0) {
            deleteDelegate(delegateHandle);
            delegateHandle = 0;
        }
    }
}
