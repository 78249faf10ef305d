// Stand-in for the TensorFlow Lite interpreter (org.tensorflow:tensorflow-lite), whose native
// library is built for Android and does not load here, for the two document models the capture
// reads (assets id_card_model_new.tflite and model_qualitydetection.tflite, which are not had:
// their placeholders name the stand-in's computation). Only the members the app calls. The
// document detector finds the document by its contrast to the background (the frame's border)
// and answers its box, class 0 and the share of the box the document fills as score; the quality
// model answers the frame's sharpness (the spread of the luminance's Laplacian) as a score from 0
// to 1. Any other model is refused, as the runtime refuses a buffer that is not a model.
package org.tensorflow.lite;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public final class Interpreter implements AutoCloseable {

    /** The document detector's input and outputs: boxes, classes, scores of one detection. */
    private static final int[][] DOCUMENT_BOX = {{1, 320, 320, 3}, {1, 1, 4}, {1, 1}, {1, 1}};
    /** The quality model's input (normalised floats) and its one score. */
    private static final int[][] SHARPNESS = {{1, 224, 224, 3}, {1, 1}};
    /** How far (in 8-bit luminance) a pixel must differ from the background to be document. */
    private static final int CONTRAST = 32;
    /** The Laplacian variance at which the sharpness score reaches 1 - 1/e. */
    private static final float SHARP = 1000f;

    private final int[][] shapes;
    private boolean closed;

    public static class Options extends InterpreterApi.Options {
    }

    public Interpreter(ByteBuffer model) {
        this(model, new Options());
    }

    /**
     * The options are ignored here, unlike TensorFlow Lite, which applies their thread count and
     * delegates.
     */
    public Interpreter(ByteBuffer model, Options options) {
        ByteBuffer bytes = model.duplicate();
        bytes.rewind();
        byte[] header = new byte[Math.min(bytes.remaining(), 64)];
        bytes.get(header);
        String name = new String(header, StandardCharsets.US_ASCII);
        if (name.startsWith("stand-in: document box")) {
            shapes = DOCUMENT_BOX;
        } else if (name.startsWith("stand-in: sharpness")) {
            shapes = SHARPNESS;
        } else {
            throw new IllegalArgumentException("The model is not a valid Flatbuffer buffer");
        }
    }

    public Tensor getInputTensor(int index) {
        return tensor(index == 0 ? shapes[0] : null, shapes == SHARPNESS ? DataType.FLOAT32 : DataType.UINT8);
    }

    public Tensor getOutputTensor(int index) {
        return tensor(index + 1 < shapes.length ? shapes[index + 1] : null, DataType.FLOAT32);
    }

    /** The models' inputs have a fixed size. */
    public void resizeInput(int index, int[] dimensions) {
        if (!Arrays.equals(getInputTensor(index).shape(), dimensions)) {
            throw new IllegalArgumentException("The model's input " + index + " cannot be resized");
        }
    }

    /**
     * Does nothing here, unlike TensorFlow Lite, which allocates the tensors' memory.
     */
    public void allocateTensors() {
    }

    public void run(Object input, Object output) {
        runForMultipleInputsOutputs(new Object[] {input}, Collections.singletonMap(0, output));
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        if (closed) {
            throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        }
        int height = shapes[0][1];
        int width = shapes[0][2];
        // Only a ByteBuffer input and FloatBuffer outputs are taken here; TensorFlow Lite also
        // takes arrays.
        int[] luma = luminance((ByteBuffer) inputs[0], width * height, shapes == SHARPNESS);
        if (shapes == SHARPNESS) {
            put(outputs.get(0), sharpness(luma, width, height));
        } else {
            float[] box = documentBox(luma, width, height);
            put(outputs.get(0), box[0], box[1], box[2], box[3]);
            put(outputs.get(1), 0f);
            put(outputs.get(2), box[4]);
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    /** The input's luminance (0..255): RGB bytes, or RGB floats that the normalisation moved by about half a step. */
    private static int[] luminance(ByteBuffer input, int pixels, boolean floats) {
        ByteBuffer data = input.duplicate().order(ByteOrder.nativeOrder());
        data.rewind();
        int[] luma = new int[pixels];
        for (int i = 0; i < pixels; i++) {
            float r = floats ? data.getFloat() + 0.5f : data.get() & 0xff;
            float g = floats ? data.getFloat() + 0.5f : data.get() & 0xff;
            float b = floats ? data.getFloat() + 0.5f : data.get() & 0xff;
            luma[i] = Math.round(0.299f * r + 0.587f * g + 0.114f * b);
        }
        return luma;
    }

    /**
     * The box (top, left, bottom, right, normalised) of the pixels that stand out from the
     * background, which is the mean of the frame's outermost rows and columns: the rows and
     * columns where at least a tenth of the pixels stand out. Its score is the share of the box
     * they fill; nothing standing out gives an empty box with score 0.
     */
    private static float[] documentBox(int[] luma, int width, int height) {
        long ring = 0;
        for (int x = 0; x < width; x++) {
            ring += luma[x] + luma[(height - 1) * width + x];
        }
        for (int y = 1; y < height - 1; y++) {
            ring += luma[y * width] + luma[y * width + width - 1];
        }
        int background = (int) (ring / (2L * width + 2L * (height - 2)));
        int[] rows = new int[height];
        int[] columns = new int[width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs(luma[y * width + x] - background) > CONTRAST) {
                    rows[y]++;
                    columns[x]++;
                }
            }
        }
        int top = first(rows, width / 10, 1);
        int bottom = first(rows, width / 10, -1);
        int left = first(columns, height / 10, 1);
        int right = first(columns, height / 10, -1);
        if (top < 0 || left < 0 || bottom <= top || right <= left) {
            return new float[] {0f, 0f, 0f, 0f, 0f};
        }
        int inside = 0;
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                if (Math.abs(luma[y * width + x] - background) > CONTRAST) {
                    inside++;
                }
            }
        }
        float area = (bottom - top + 1f) * (right - left + 1f);
        return new float[] {top / (float) height, left / (float) width, (bottom + 1) / (float) height,
            (right + 1) / (float) width, inside / area};
    }

    /** The first index (from the start, or the end for step -1) whose count reaches the least. */
    private static int first(int[] counts, int least, int step) {
        for (int i = step > 0 ? 0 : counts.length - 1; i >= 0 && i < counts.length; i += step) {
            if (counts[i] >= least) {
                return i;
            }
        }
        return -1;
    }

    /** 1 - e^(-v / SHARP) of the variance v of the luminance's 4-neighbour Laplacian. */
    private static float sharpness(int[] luma, int width, int height) {
        double sum = 0;
        double squares = 0;
        int n = 0;
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                int laplacian = luma[i - 1] + luma[i + 1] + luma[i - width] + luma[i + width] - 4 * luma[i];
                sum += laplacian;
                squares += (double) laplacian * laplacian;
                n++;
            }
        }
        double variance = squares / n - (sum / n) * (sum / n);
        return (float) (1 - Math.exp(-variance / SHARP));
    }

    private static void put(Object output, float... values) {
        ((FloatBuffer) output).put(values, 0, Math.min(values.length, ((Buffer) output).remaining()));
    }

    private static Tensor tensor(int[] shape, DataType type) {
        if (shape == null) {
            throw new IllegalArgumentException("Invalid tensor index");
        }
        return new Tensor() {
            @Override
            public DataType dataType() {
                return type;
            }

            @Override
            public int numDimensions() {
                return shape.length;
            }

            @Override
            public int numBytes() {
                return numElements() * type.byteSize();
            }

            @Override
            public int numElements() {
                int elements = 1;
                for (int dimension : shape) {
                    elements *= dimension;
                }
                return elements;
            }

            @Override
            public int[] shape() {
                return shape.clone();
            }

            @Override
            public int[] shapeSignature() {
                return shape.clone();
            }

            // Every tensor gives index 0 and an empty name here, unlike TensorFlow Lite's.
            @Override
            public int index() {
                return 0;
            }

            @Override
            public String name() {
                return "";
            }

            @Override
            public QuantizationParams quantizationParams() {
                return new QuantizationParams(0f, 0);
            }

            // A zero-filled buffer, not the tensor's contents as TensorFlow Lite gives.
            @Override
            public ByteBuffer asReadOnlyBuffer() {
                return ByteBuffer.allocate(numBytes()).asReadOnlyBuffer();
            }
        };
    }
}
