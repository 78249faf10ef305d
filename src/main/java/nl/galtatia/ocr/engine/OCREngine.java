/*
 * Detects a machine-readable zone (MRZ) in camera frames and turns it into text. Each frame is
 * copied into a RenderScript allocation and run through a fixed series of script passes, which
 * leave candidate character boxes with their recognised bytes and confidences. On the Java side
 * those boxes become positioned characters, which are clustered by density, ordered into lines,
 * padded with '_' where gaps appear and checked against the allowed line-by-column sizes. Text
 * that passes is fed to an accumulator across frames, and a result is returned only once enough
 * frames agree for the chosen diligence. The bounding box found in one frame narrows the search
 * area of the next frame, and the overlay, bitmaps and box getters all read state left behind by
 * the last processFrame call.
 */
package nl.galtatia.ocr.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.Type;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.TextureView;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.pelmelin.mrz.core.a;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This engine can process data from a camera feed and detect an MRZ on it.
 */
@Deprecated
@Keep
public final class OCREngine extends RenderScript.RSErrorHandler {
    /**
     * Sets the diligence of ID Scan
     */
    @Keep
    public enum Diligence {
        /**
         * Valid results are reported faster but with lower accuracy
         */
        LOW(3),
        /**
         * Valid results outperform those of LOW in terms of accuracy
         */
        MEDIUM(5),
        /**
         * Ensures an increased MRZ recognition quality
         */
        HIGH(7);

        /**
         * Threshold that processFrame compares against the accumulator's f field: LOW 3, MEDIUM 5
         * or HIGH 7, so higher levels need more accumulated input before a result is returned.
         */
        private final int value;

        Diligence(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    private static final String TAG = "OCREngine";

    /**
     * Host-side copy of the boxes allocation, four ints per entry. Entry 0 acts as a header (index
     * 1 is read as the maximum letter width), and box i starts at index (i + 1) * 4.
     */
    private int[] boxesArr;
    /**
     * Host copy of markedBoxes: processFrame treats values of 1 or more as candidate characters
     * and writes 2 for boxes in the chosen cluster before copying the array back.
     */
    private byte[] markedBoxesArr;
    /**
     * Recognised character byte per box, indexed the same as markedBoxesArr.
     */
    private byte[] recognizedCharsArr;
    private float[] recognizedCharsConfArr;

    // Scripts

    private d ocr;
    /**
     * Allowed MRZ shapes as (lines, characters per line); it drives the minimum boxes per line,
     * the cluster size range, line sorting and the final size check.
     */
    private List<Pair<Integer, Integer>> allowedSizes;

    /**
     * Rounded mean box width of the last accepted cluster; it is reset to 0 only when no cluster
     * is found.
     */
    private int avgBoxSize;

    /**
     * Builds every allocation for one engine and binds it to the script. width/height are the
     * oriented output size, and inW/inH are the input frame size. It must run after allowedSizes
     * is set, because it ends by sending the minimum boxes per line and a full-frame OCR area to
     * the script.
     */
    private void configureScript(final int rotation, final int ocrRotation, final int width, final int height, final int inW, final int inH) {
        this.inW = inW;
        this.inH = inH;
        this.cameraRotation = rotation;
        // The combined rotation drives the input-to-oriented mapping in limitOCRArea. For example,
        // camera 90 plus OCR 270 gives 0, which is the identity case.
        this.rotation = (rotation + ocrRotation) % 360;
        this.ocrRotation = ocrRotation;

        // Identity index tables (0..inH-1 and 0..inW-1), uploaded once to rows and columns.
        int[] rowsInit = new int[inH];
        for (int y = 0; y < inH; y++) {
            rowsInit[y] = y;
        }
        int[] colsInit = new int[inW];
        for (int x = 0; x < inW; x++) {
            colsInit[x] = x;
        }
        // One zero-filled array seeds several connected-component allocations so that they start
        // at zero. It has 2 * width * height elements, which is the size of cclERA.
        int[] ERAinit = new int[width * height * 2];
        int[] EQinit = new int[width * height];

        // Alloc
        input = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.U8(renderScript)).setX(inW).setY(inH).create(), Allocation.USAGE_SCRIPT);
        rows = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.I32(renderScript)).setX(inH).create());
        columns = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.I32(renderScript)).setX(inW).create());
        rows.copyFrom(rowsInit);
        columns.copyFrom(colsInit);
        sat = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.U32(renderScript)).setX(inW).setY(inH).create(), Allocation.USAGE_SCRIPT);
        sqrsat = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.F32(renderScript)).setX(inW).setY(inH).create(), Allocation.USAGE_SCRIPT);
        outBuffer = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.U8(renderScript)).setX(width).setY(height).create());
        cclERA = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.U32(renderScript)).setX(width * 2 * height).create());
        cclERA.copyFrom(ERAinit);
        cclEQ = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.U32(renderScript)).setX(width * height).create());
        cclEQ.copyFrom(EQinit);
        cclER = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.U32(renderScript)).setX(width).setY(height).create());
        cclER.copyFrom(ERAinit);
        cclRLC = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.U32(renderScript)).setX(width).setY(height).create());
        cclRLC.copyFrom(ERAinit);
        cclNER = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.U32(renderScript)).setX(height).create());
        cclNER.copyFrom(ERAinit);
        cclEA = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.U32(renderScript)).setX(width).setY(height).create());
        cclEA.copyFrom(ERAinit);
        pAngles = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.U32(renderScript)).setX(SWEEP).create());
        pAngles.copyFrom(ERAinit);
        boxes = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.I32_4(renderScript)).setX(MAX_BOXES + 1).create());
        boxesArr = new int[(MAX_BOXES + 1) * 4];
        markedBoxes = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.U8(renderScript)).setX(MAX_BOXES).create());
        markedBoxesArr = new byte[MAX_BOXES];
        recognizedChars = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.U8(renderScript)).setX(MAX_BOXES).create());
        recognizedCharsArr = new byte[MAX_BOXES];
        recognizedCharsConf = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.F32(renderScript)).setX(MAX_BOXES).create());
        recognizedCharsConfArr = new float[MAX_BOXES];
        // One row per 16 output rows (height >> 4); for example, a height of 480 gives 30 rows by
        // SWEEP (90) columns.
        pSpace = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.U32_2(renderScript)).setX(SWEEP).setY(height >> 4).create());

        // overlay for drawing debug stuff (or other nice stuff...)
        if (((ocrRotation % 180) == 90)) {
            overlay = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(height).setY(width).create(), Allocation.USAGE_IO_OUTPUT | Allocation.USAGE_SCRIPT);
        } else {
            overlay = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(width).setY(height).create(), Allocation.USAGE_IO_OUTPUT | Allocation.USAGE_SCRIPT);
        }
        // Single-cell flag read back by canDrawOverlayFix; it starts at 0, so drawing is refused
        // until the script writes 1.
        canRenderOverlay = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.U32(renderScript)).setX(1).create());
        canRenderOverlay.copyFrom(new int[]{0});
        // Launch options that cover exactly one cell (x 0..1, y 0..1), used only for the overlay
        // readiness check.
        hasOverlaySize = new Script.LaunchOptions();
        hasOverlaySize.setX(0, 1);
        hasOverlaySize.setY(0, 1);

        // Bind allocations and parameters to the script
        ocr = new d(renderScript);
        ocr.e0(width);
        ocr.o(height);

        ocr.g0(sat);
        ocr.h0(sqrsat);
        ocr.T(input);
        ocr.X(outBuffer);

        ocr.b(BINARIZE_BLOCK_RADIUS);
        ocr.g(BINARIZE_BLOCK_RADIUS);

        ocr.B(cclER);
        ocr.J(cclRLC);
        ocr.F(cclNER);
        ocr.h(cclERA);
        ocr.d(cclEQ);
        ocr.x(cclEA);

        ocr.P(boxes);
        ocr.V(markedBoxes);
        ocr.d0(recognizedChars);
        ocr.f0(recognizedCharsConf);
        ocr.b0(pSpace);

        // local ints
        ocr.w(inW);
        ocr.s(inH);
        ocr.c0(this.rotation);
        ocr.k(ocrRotation);
        ocr.Z(overlay);
        ocr.R(canRenderOverlay);
        ocr.O(MAX_BOXES);
        // Called here and not only from setAllowedSizes, because during init the sizes are set
        // while ocr is still null and that call does nothing.
        setMinBoxesPerLine();

        // Created empty here and filled by limitOCRArea just below; processFrame relies on them
        // holding a valid range.
        inputSizeLimitOptions = new Script.LaunchOptions();
        sizeLimitOptions = new Script.LaunchOptions();
        inputWidthLimit = new Script.LaunchOptions();
        inputHeightLimit = new Script.LaunchOptions();

        limitOCRArea(1, 1, width - 1, height - 1);
    }

    /**
     * Sends the script the shortest allowed line length times 0.9, rounded. With the default sizes
     * the shortest is 30, so 27 is sent. It does nothing until the script exists.
     */
    private void setMinBoxesPerLine() {
        if (ocr != null) {
            int min = Integer.MAX_VALUE;

            for (Pair<Integer, Integer> allowedSize : allowedSizes) {
                min = Math.min(min, allowedSize.second);
            }

            // min boxes with a margin of 0.9
            ocr.Y(Math.round((float) min * 0.9f));
        }
    }

    /**
     * Replaces the accumulator with a fresh one for the new shape, so anything gathered for the
     * previous shape is no longer used. Zero or negative sizes are rejected before any state
     * changes.
     */
    private void setExpectedSize(int r, int c) {
        if (r <= 0 || c <= 0) {
            throw new IllegalArgumentException("Cannot use negative numbers or zero for expected MRZ size");
        }

        expectedRows = r;
        expectedColumns = c;
        accumulator = new e(expectedRows, expectedColumns);
    }

    /**
     * Calls the script over the one-cell launch range with the overlay, then reads the flag back.
     * Only a value of exactly 1 lets clearOverlay or drawing go ahead.
     */
    private boolean canDrawOverlayFix() {
        ocr.m(overlay, hasOverlaySize);
        int[] res = new int[1];
        canRenderOverlay.copyTo(res);
        return res[0] == 1;
    }

    /**
     * Returns the characters of the set within distance of center, with the vertical offset
     * divided by 2.4 so that neighbouring MRZ lines can link up. For example, dx 0 and dy 60 give
     * 25, which falls inside a distance of 32.
     */
    private List<PositionedCharacter> regionQuery(PositionedCharacter center, Set<PositionedCharacter> set, float distance) {
        double centerX = center.x;
        double centerY = center.y;

        List<PositionedCharacter> neighbours = new ArrayList<>();
        for (PositionedCharacter point : set) {
            double d = Math.hypot(((float) point.x - centerX), ((float) point.y - centerY) / 2.4f);
            if (d < distance) {
                neighbours.add(point);
            }
        }

        // Appended after the scan, so the returned list always contains center even when center is
        // not in the set.
        neighbours.add(center);
        return neighbours;
    }

    /**
     * Expands one cluster in the style of DBSCAN. The list is walked by index while it grows, so
     * neighbours appended by addAll are visited later in the same loop, and the visited flag stops
     * any character from being queried twice.
     */
    private void buildClusters(Set<PositionedCharacter> allCharacters, float neighbourDistance, List<PositionedCharacter> clusterables, SortedSet<PositionedCharacter> cluster) {
        if (neighbourDistance <= 0) {
            throw new IllegalArgumentException("distance cannot be zero or less");
        }

        for (int i = 0; i < clusterables.size(); i++) {
            PositionedCharacter clusterable = clusterables.get(i);

            if (!clusterable.isVisited()) {
                clusterable.setVisited(true);

                List<PositionedCharacter> neighbours = regionQuery(clusterable, allCharacters, neighbourDistance);
                if (neighbours.size() >= MIN_NEIGHBOURS) {
                    clusterables.addAll(neighbours);
                }
            }

            // The member flag keeps a character in the first cluster that claimed it, so it never
            // lands in two clusters.
            if (!clusterable.member) {
                cluster.add(clusterable);
                clusterable.member = true;
            }
        }
    }

    /**
     * Accepts a cluster whose size lies between the smallest and largest lines × characters
     * product; with the defaults that is 30 (1x30) to 90 (3x30). Candidates come in HashSet order.
     * A cluster that sortCharacters rejects leaves bestCluster null, so the next one in range is
     * tried, and after the first success the rest are ignored.
     */
    private List<PositionedCharacter> retrieveBestCluster(Set<SortedSet<PositionedCharacter>> clusters) {
        int minCharacters = Integer.MAX_VALUE;
        int maxCharacters = 0;

        for (Pair<Integer, Integer> allowedSize : allowedSizes) {
            int size = allowedSize.first * allowedSize.second;
            minCharacters = Math.min(minCharacters, size);
            maxCharacters = Math.max(maxCharacters, size);
        }

        List<PositionedCharacter> bestCluster = null;
        for (SortedSet<PositionedCharacter> c : clusters) {
            int clusterSize = c.size();

            if (clusterSize >= minCharacters && clusterSize <= maxCharacters && bestCluster == null) {
                bestCluster = sortCharacters(c);
            }
        }

        return bestCluster;
    }

    /**
     * Seeds a new cluster from each unvisited character and grows it through buildClusters.
     * Visited and member flags set here stay on the PositionedCharacter objects, which
     * processFrame creates fresh for every frame.
     */
    private List<PositionedCharacter> findBestCluster(Set<PositionedCharacter> allCharacters, float neighbourDistance) {
        Set<SortedSet<PositionedCharacter>> clusters = new HashSet<>();

        for (PositionedCharacter clusterable : allCharacters) {
            if (!clusterable.isVisited()) {
                clusterable.setVisited(true);

                List<PositionedCharacter> neighbours = regionQuery(clusterable, allCharacters, neighbourDistance);
                if (neighbours.size() >= MIN_NEIGHBOURS) {
                    SortedSet<PositionedCharacter> cluster = new TreeSet<>();
                    clusters.add(cluster);

                    cluster.add(clusterable);
                    clusterable.member = true;

                    buildClusters(allCharacters, neighbourDistance, neighbours, cluster);
                }
            }
        }

        // Retrieve best cluster
        return retrieveBestCluster(clusters);
    }

    /**
     * Orders cluster characters row by row, top to bottom and left to right within a row. It
     * returns null for null or empty input, for more rows than any allowed size has, or when a row
     * is too short.
     */
    private List<PositionedCharacter> sortCharacters(Set<PositionedCharacter> characters) {
        if (characters == null || characters.isEmpty()) {
            return null;
        }

        List<PositionedCharacter> sortedCharacters = new ArrayList<>();

        int maxLines = 0;
        for (Pair<Integer, Integer> allowedSize : allowedSizes) {
            maxLines = Math.max(maxLines, allowedSize.first);
        }

        List<PositionedCharacter> sortedHorizontally = new ArrayList<>(characters);
        // A left-to-right pass means each character is compared with the rightmost character
        // already in a row, so slightly slanted rows are still followed.
        Collections.sort(sortedHorizontally, (b1, b2) -> b1.x - b2.x);

        List<List<PositionedCharacter>> lines = new ArrayList<>();
        for (PositionedCharacter character : sortedHorizontally) {
            boolean foundLine = false;

            for (List<PositionedCharacter> line : lines) {
                PositionedCharacter lineCharacter = line.get(line.size() - 1);

                float distance = Math.abs(character.y - lineCharacter.y);
                // A character joins the first row whose last character lies within lineSlack
                // vertically; for example, with width 1280 the slack is 1280 / 45 ≈ 28.4 pixels.
                if (distance < lineSlack) {
                    line.add(character);
                    foundLine = true;
                    break;
                }
            }

            if (!foundLine) {
                // Opening one row more than the largest allowed line count rejects the whole
                // cluster at once.
                if (lines.size() >= maxLines) {
                    return null;
                }

                List<PositionedCharacter> line = new ArrayList<>();
                line.add(character);

                boolean wasInserted = false;
                // New rows are inserted before the first row whose first character is at or below
                // this y, which keeps lines sorted from top to bottom.
                for (int i = 0; i < lines.size(); i++) {
                    List<PositionedCharacter> checkLine = lines.get(i);
                    PositionedCharacter lineCharacter = checkLine.get(0);

                    if (character.y <= lineCharacter.y) {
                        lines.add(i, line);
                        wasInserted = true;
                        break;
                    }
                }

                if (!wasInserted) {
                    lines.add(line);
                }
            }
        }

        // See if we have a fit / reasonable amount of characters

        // Shortest allowed line length for this number of lines
        int bestLength = Integer.MAX_VALUE;
        // If the row count matches no allowed size, bestLength stays at Integer.MAX_VALUE minus 4,
        // so every row fails below.
        for (final Pair<Integer, Integer> s : allowedSizes) {
            if (s.first == lines.size()) {
                bestLength = Math.min(bestLength, s.second);
            }
        }
        // Allows up to four missing characters per row. For example, two rows with defaults 2x36
        // and 2x44 give min 36, so each row needs at least 32 characters.
        bestLength = bestLength - 4;

        for (List<PositionedCharacter> line : lines) {
            if (line.size() < bestLength) {
                return null;
            }

            sortedCharacters.addAll(line);
        }

        return sortedCharacters;
    }

    /**
     * Reused by getMRZBox on every call rather than allocated each time.
     */
    private final RectF translatedMRZBox = new RectF();
    private final Matrix matrix = new Matrix();

    private RenderScript renderScript;
    /**
     * Non-null only when the camera width is odd. It holds the raw frame at its original size,
     * while the processing width is padded by one.
     */
    private Allocation oddWidthFix;
    private Allocation input;
    private Allocation rows;
    private Allocation columns;
    private Allocation sat;
    private Allocation sqrsat;
    private Allocation outBuffer;
    private Allocation cclERA;
    private Allocation cclEQ;
    private Allocation cclER;
    private Allocation cclRLC;
    private Allocation cclNER;
    private Allocation cclEA;
    private Allocation boxes;
    private Allocation markedBoxes;
    private Allocation recognizedChars;
    private Allocation recognizedCharsConf;
    private Allocation pAngles;
    private Allocation pSpace;
    private Script.LaunchOptions hasOverlaySize;
    private Allocation canRenderOverlay;
    private Allocation overlay;
    private Surface surface;
    /**
     * Set once a Surface from the preview has been bound to the overlay; drawing and clearing do
     * nothing until then.
     */
    private boolean overlaySurfaceSet;

    /**
     * Created by setExpectedSize the first time a frame yields text of an allowed size; before
     * that it is null.
     */
    private e accumulator;

    /**
     * Oriented output size after odd-width padding and any swap for a 90/270 output rotation;
     * inW/inH hold the input buffer size.
     */
    private int width;
    private int height;
    private int inW;
    private int inH;

    /**
     * Camera rotation as given, used again to rotate the snapshot bitmap in a result.
     */
    private int cameraRotation;
    /**
     * Camera rotation plus the output rotation modulo 360; limitOCRArea maps coordinates by this
     * value.
     */
    private int rotation;
    /**
     * Output rotation after init swaps 90 and 270, not the value passed to the constructor.
     */
    private int ocrRotation;

    private RSErrorHandler rsErrorHandler;
    /**
     * True when the last processed frame produced at least one candidate character, even if no
     * result followed.
     */
    private boolean hasSeenMRZ;
    private Diligence diligence;
    private int expectedRows, expectedColumns;

    /**
     * Bounding box of the last accepted cluster in oriented output pixels, with inclusive edges.
     * All zeros means nothing was found, and the next frame then searches the full area.
     */
    private int mrzBoxX0, mrzBoxX1, mrzBoxY0, mrzBoxY1;
    /**
     * Vertical tolerance for two characters to share a row, set to width / 45 in init.
     */
    private float lineSlack;

    /**
     * Shapes returned by getDefaultAllowedSizes: 1x30, 3x30 (TD1), 2x36 (TD2) and 2x44 (TD3).
     */
    private static final int ISO_18013_LINES = 1;
    private static final int ISO_18013_CHARACTERS = 30;

    private static final int TD1_LINES = 3;
    private static final int TD1_CHARACTERS = 30;

    private static final int TD2_LINES = 2;
    private static final int TD2_CHARACTERS = 36;

    private static final int TD3_LINES = 2;
    private static final int TD3_CHARACTERS = 44;

    /**
     * Radius sent to the script through two setters right after binding the buffers.
     */
    private static final int BINARIZE_BLOCK_RADIUS = 24;
    /**
     * Pixels added on each side of the last MRZ box to form the next search area.
     */
    private static final int OCR_AREA_MARGIN = 100;

    /**
     * Divisor of the width for lineSlack.
     */
    private static final float LINE_SLACK_FACTOR = 45.0f;
    /**
     * Cluster neighbour distance as a multiple of the median character spacing.
     */
    private static final float CLUSTER_DISTANCE_SCALE = 1.6f;

    /**
     * Capacity of the per-box allocations; the boxes allocation has one extra leading header
     * entry.
     */
    private static final int MAX_BOXES = 7000;
    private static final int JPEG_COMPRESSION_QUALITY = 80;
    private static final int SWEEP = 90;
    /**
     * Minimum list size from regionQuery for a character to seed or extend a cluster.
     */
    private static final int MIN_NEIGHBOURS = 2;

    private static final int BITS_PER_BYTE = 8;
    /**
     * Lower bound for avgBoxSize below which processFrame returns null.
     */
    private static final int MIN_AVG_BOX_SIZE = 0;

    private Script.LaunchOptions inputSizeLimitOptions;
    private Script.LaunchOptions sizeLimitOptions;
    private Script.LaunchOptions inputWidthLimit;
    private Script.LaunchOptions inputHeightLimit;

    /**
     * Uses output rotation 0, the default sizes and MEDIUM diligence; the other constructors
     * differ only in which of these they override.
     */
    public OCREngine(final Context context, final int width, final int height, final int rotation) {
        init(context, width, height, rotation, 0, getDefaultAllowedSizes(), Diligence.MEDIUM);
    }

    public OCREngine(final Context context, final int width, final int height, final int rotation, final Diligence diligence) {
        init(context, width, height, rotation, 0, getDefaultAllowedSizes(), diligence);
    }

    public OCREngine(final Context context, final int width, final int height, final int rotation, final List<Pair<Integer, Integer>> sizes) {
        init(context, width, height, rotation, 0, sizes, Diligence.MEDIUM);
    }

    public OCREngine(final Context context, final int width, final int height, final int rotation, final List<Pair<Integer, Integer>> sizes, final Diligence diligence) {
        init(context, width, height, rotation, 0, sizes, diligence);
    }

    public OCREngine(final Context context, final int width, final int height, final int rotation, final int ocrRotation, final List<Pair<Integer, Integer>> sizes, final Diligence diligence) {
        init(context, width, height, rotation, ocrRotation, sizes, diligence);
    }

    /**
     * Sets up the allocations for a single frame size. Sizes and diligence are stored first, then
     * the RenderScript context is created with this engine as its error handler, and the
     * dimensions are padded and rotated before configureScript builds the buffers. If isExpired()
     * is true a dialog is posted, but construction still continues.
     */
    private void init(final Context context, int width, final int height, final int rotation, final int ocrRotation, final List<Pair<Integer, Integer>> sizes, final Diligence diligence) {
        if (isExpired()) {
            showExpiredDialog(context);
        } else {
            if (a.a != null) {
                Log.w(TAG, "This version of ReadID-MRZ will expire on " + a.a);
            }
        }

        setAllowedSizes(sizes);
        setDiligence(diligence);
        renderScript = RenderScript.create(context, RenderScript.ContextType.NORMAL);
        renderScript.setErrorHandler(this);

        // An odd width is padded to the next even value; for example, 641 becomes 642. The raw
        // frame keeps its own buffer so that processFrame can copy it into the wider input.
        if ((width & 1) == 1) {
            oddWidthFix = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.U8(renderScript)).setX(width).setY(height).create(), Allocation.USAGE_SCRIPT);
            width++;
        }

        this.width = width;
        this.height = height;

        // Uses the padded width before any swap for rotation.
        lineSlack = width / LINE_SLACK_FACTOR;

        int w = width;
        int h = height;

        // For a 90/270 camera rotation the input buffer dimensions are swapped.
        if (rotation % 180 == 90) {
            w = height;
            h = width;
        }

        int outputRotation = ocrRotation;

        // The output rotation runs the opposite way, so 90 and 270 trade places while 0 and 180
        // stay as they are.
        if (ocrRotation == 90) {
            outputRotation = 270;
        } else if (ocrRotation == 270) {
            outputRotation = 90;
        }

        // With a 90/270 output rotation the oriented width and height swap; for example, 640x480
        // becomes 480x640.
        if ((outputRotation % 180) == 90) {
            this.width = height;
            this.height = width;
        }

        configureScript(rotation, outputRotation, this.width, this.height, w, h);
    }

    /**
     * Posts the dialog to the main looper, so it can be called from any thread. It only informs
     * the user and blocks nothing.
     */
    private static void showExpiredDialog(final Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            SpannableString warningMessage = new SpannableString("Your ReadID license has expired. Please contact support@vendor.example to extend your license.");
            Linkify.addLinks(warningMessage, Linkify.EMAIL_ADDRESSES);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("ReadID");
            builder.setMessage(warningMessage);
            builder.setPositiveButton("OK", null);

            AlertDialog dialog = builder.show();

            TextView textView = dialog.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        });
    }

    /**
     * Converts NV21 through JPEG compression, then decodes it, to get a Bitmap. This uses the
     * camera input width and height (unpadded), so the frame must match them.
     */
    private Bitmap frameToBitmap(byte[] frame, final int rotation) {
        // Uses the raw frame size when the width was padded, so the NV21 buffer is read at the
        // size it was captured in.
        int frameWidth = inW;
        int frameHeight = inH;
        if (oddWidthFix != null) {
            frameWidth = oddWidthFix.getType().getX();
            frameHeight = oddWidthFix.getType().getY();
        }

        YuvImage img = new YuvImage(frame, ImageFormat.NV21, frameWidth, frameHeight, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        img.compressToJpeg(new Rect(0, 0, frameWidth, frameHeight), JPEG_COMPRESSION_QUALITY, baos);

        byte[] imgBytes = baos.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            // Rotates by the camera rotation. The bitmap decoded from JPEG is no longer referenced
            // once the rotated copy is returned.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        } else {
            return bitmap;
        }
    }

    /**
     * Clamps the rectangle to the output frame and has the script fill a temporary RGBA allocation
     * of (x1 - x0) by (y1 - y0), with right and bottom exclusive. The allocation is destroyed once
     * it has been copied into a new bitmap.
     */
    private Bitmap getBinaryBitmap(int x0, int y0, int x1, int y1) {
        x0 = Math.max(x0, 0);
        y0 = Math.max(y0, 0);
        x1 = Math.min(x1, width - 1);
        y1 = Math.min(y1, height - 1);

        Allocation binaryAllocation = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(x1 - x0).setY(y1 - y0).create(), Allocation.USAGE_SCRIPT);

        ocr.M(binaryAllocation);
        ocr.c(x0, y0, x1, y1);

        Bitmap binaryBitmap = Bitmap.createBitmap(x1 - x0, y1 - y0, Bitmap.Config.ARGB_8888);
        binaryAllocation.copyTo(binaryBitmap);
        binaryAllocation.destroy();

        return binaryBitmap;
    }

    /**
     * Clamps the requested area to [1, size - 1] in oriented coordinates, maps it into input
     * coordinates for the combined rotation and clamps again. It then updates all four launch
     * ranges and sends both coordinate sets to the script. An inverted range at either stage falls
     * back to the full frame.
     */
    private void limitOCRArea(int orientedX0, int orientedY0, int orientedX1, int orientedY1) {
        orientedX0 = Math.min(width - 1, Math.max(1, orientedX0));
        orientedX1 = Math.max(1, Math.min(width - 1, orientedX1));
        orientedY0 = Math.min(height - 1, Math.max(1, orientedY0));
        orientedY1 = Math.max(1, Math.min(height - 1, orientedY1));

        if (orientedX0 > orientedX1 || orientedY0 > orientedY1) {
            Log.e(TAG, "Invalid ocr area, the minX or minY is bigger than the maxX or maxY. The area is set to full screen.");
            orientedX0 = 1;
            orientedX1 = width - 1;
            orientedY0 = 1;
            orientedY1 = height - 1;
        }

        int inputX0;
        int inputY0;
        int inputX1;
        int inputY1;

        switch (rotation) {
            case 90:
                // Example for 90: with inH 720, an oriented x range of 100..300 becomes input y
                // 420..620, and the oriented y range becomes input x.
                inputY0 = inH - orientedX1;
                inputY1 = inH - orientedX0;
                inputX0 = orientedY0;
                inputX1 = orientedY1;
                break;
            case 180:
                inputY0 = inH - orientedY1;
                inputY1 = inH - orientedY0;
                inputX0 = inW - orientedX1;
                inputX1 = inW - orientedX0;
                break;
            case 270:
                inputX0 = inW - orientedY1;
                inputX1 = inW - orientedY0;
                inputY0 = orientedX0;
                inputY1 = orientedX1;
                break;
            default:
                inputX0 = orientedX0;
                inputY0 = orientedY0;
                inputX1 = orientedX1;
                inputY1 = orientedY1;
                break;
        }

        inputX0 = Math.min(inW - 1, Math.max(1, inputX0));
        inputX1 = Math.max(1, Math.min(inW - 1, inputX1));
        inputY0 = Math.min(inH - 1, Math.max(1, inputY0));
        inputY1 = Math.max(1, Math.min(inH - 1, inputY1));

        if (inputX0 > inputX1 || inputY0 > inputY1) {
            Log.e(TAG, "Invalid ocr area, the inputMinX or inputMinY is bigger than the inputMaxX or inputMaxY. The area is set to full screen.");
            inputX0 = 1;
            inputX1 = inW - 1;
            inputY0 = 1;
            inputY1 = inH - 1;
        }

        // These ranges limit where the following processFrame passes run: the input-space ranges
        // for the input and the row/column tables, and the oriented range for the passes launched
        // with sizeLimitOptions.
        inputSizeLimitOptions.setX(inputX0, inputX1);
        inputSizeLimitOptions.setY(inputY0, inputY1);
        sizeLimitOptions.setX(orientedX0, orientedX1);
        sizeLimitOptions.setY(orientedY0, orientedY1);
        inputWidthLimit.setX(inputX0, inputX1);
        inputHeightLimit.setX(inputY0, inputY1);

        ocr.Q(inputX0);
        ocr.A(inputX1);
        ocr.S(inputY0);
        ocr.E(inputY1);
        ocr.U(orientedX0);
        ocr.I(orientedX1);
        ocr.W(orientedY0);
        ocr.L(orientedY1);
    }

    /**
     * An all-zero box means no MRZ was found last time, so the full frame is searched. Otherwise
     * the box grows by 100 pixels per side; for example, (200,300)-(900,400) becomes
     * (100,200)-(1000,500) before clamping.
     */
    private void setNextOCRArea(final int x0, final int y0, final int x1, final int y1) {
        if (x0 == 0 && y0 == 0 && x1 == 0 && y1 == 0) {
            limitOCRArea(1, 1, width - 1, height - 1);
        } else {
            limitOCRArea(x0 - OCR_AREA_MARGIN,
                    y0 - OCR_AREA_MARGIN,
                    x1 + OCR_AREA_MARGIN,
                    y1 + OCR_AREA_MARGIN);
        }
    }

    /**
     * Sets the allowed MRZ sizes.
     *
     * @param allowedSizes a list of allowed MRZ sizes
     * @throws IllegalArgumentException if there are no sizes or if any of the sizes is invalid
     */
    public void setAllowedSizes(final List<Pair<Integer, Integer>> allowedSizes) {
        // Only zero line counts or lengths are rejected here. The list is stored as given, so
        // later changes by the caller also change what the engine accepts.
        if (allowedSizes.isEmpty()) {
            throw new IllegalArgumentException("Allowed sizes may not be null or empty!");
        }

        for (Pair<Integer, Integer> allowedSize : allowedSizes) {
            if (allowedSize.first == 0 || allowedSize.second == 0) {
                throw new IllegalArgumentException("An allowed MRZ size must have at least 1 line and a length of at least 1 character!");
            }
        }

        this.allowedSizes = allowedSizes;
        // Recomputes the script's minimum boxes per line whenever the sizes change after
        // construction.
        setMinBoxesPerLine();
    }

    /**
     * Returns the allowed sizes for this OCR engine. As a default this is a list with all possible MRZ codes (1x30, 3x30, 2x36, 2x44).
     *
     * @return List with allowed sizes.
     */
    public List<Pair<Integer, Integer>> getAllowedSizes() {
        return allowedSizes;
    }

    /**
     * Returns the default allowed MRZ sizes.
     *
     * @return list of allowed sizes
     */
    public static List<Pair<Integer, Integer>> getDefaultAllowedSizes() {
        // A new mutable list is built on every call, so a caller may change it without touching
        // any engine.
        List<Pair<Integer, Integer>> sizes = new LinkedList<>();

        sizes.add(Pair.create(ISO_18013_LINES, ISO_18013_CHARACTERS));
        sizes.add(Pair.create(TD1_LINES, TD1_CHARACTERS));
        sizes.add(Pair.create(TD2_LINES, TD2_CHARACTERS));
        sizes.add(Pair.create(TD3_LINES, TD3_CHARACTERS));

        return sizes;
    }

    /**
     * Returns the average size of the boxes.
     *
     * @return average size of boxes
     */
    public int getAvgBoxSize() {
        return avgBoxSize;
    }

    /**
     * Returns the current diligence.
     *
     * @return diligence
     */
    public Diligence getDiligence() {
        return diligence;
    }

    /**
     * Clears the drawn overlay on the surface set by drawOverlayOn.
     */
    public void clearOverlay() {
        // ioSend pushes the overlay buffer to the bound Surface. Both the Surface and the
        // readiness flag are checked first.
        if (overlaySurfaceSet && canDrawOverlayFix()) {
            ocr.l(overlay);
            overlay.ioSend();
        }
    }

    /**
     * Returns a binary Bitmap of the area of the currently recognized MRZ.
     *
     * @return Bitmap image with possible MRZ's
     */
    public Bitmap getMRZBitmap() {
        // Passes the inclusive box edges plus one as exclusive ends. With no MRZ found the box is
        // all zero, which gives a 1x1 bitmap at the origin.
        return getBinaryBitmap(mrzBoxX0, mrzBoxY0,
                mrzBoxX1 + 1,
                mrzBoxY1 + 1);
    }

    /**
     * Gets the current MRZ bounding box.
     *
     * @param box rect for the MRZ bounding box
     */
    public void getMRZBox(final Rect box) {
        // canRotate is false for a 90/270 output rotation, and then the target frame has width and
        // height swapped.
        boolean canRotate = (ocrRotation % 180) != 90;

        translatedMRZBox.set(mrzBoxX0, mrzBoxY0, mrzBoxX1 + 1, mrzBoxY1 + 1);

        int rotatedWidth = width;
        int rotatedHeight = height;

        if (!canRotate) {
            rotatedWidth = height;
            rotatedHeight = width;
        }

        int pivotX = width / 2;
        int pivotY = height / 2;
        int newX = rotatedWidth / 2;
        int newY = rotatedHeight / 2;

        // Rotates about the centre of the processing frame by the inverse output rotation, then
        // moves that centre onto the centre of the target frame. For example, at 180 with 640x480
        // the box (10,20)-(110,60) maps to (530,420)-(630,460).
        matrix.setRotate((float) -ocrRotation, (float) pivotX, (float) pivotY);
        matrix.postTranslate((float) (newX - pivotX), (float) (newY - pivotY));
        matrix.mapRect(translatedMRZBox);

        // The float edges are truncated toward zero when stored in the integer Rect.
        box.set((int) translatedMRZBox.left,
                (int) translatedMRZBox.top,
                (int) translatedMRZBox.right,
                (int) translatedMRZBox.bottom);
    }

    /**
     * Returns whether ID Scan has (partially) captured an MRZ yet. Useful for providing feedback
     * to users to position their ID in front of the camera.
     *
     * @return true if a MRZ has (partially) been seen, false otherwise
     */
    public boolean hasSeenMRZ() {
        return hasSeenMRZ;
    }

    /**
     * Initializes the OCR Engine for both use and faster on-screen visualisations.
     *
     * @param preview        TextureView to draw on
     * @param drawBinary     true to draw the binary image on screen
     * @param binaryColor    colour used when drawing the binary image
     * @param drawBoxes      true to draw boxes around candidates
     * @param boxColor       colour used when drawing the boxes
     * @param drawBestGuess  true to draw a guess on all possible MRZ lines
     * @param bestGuessColor colour used when drawing the best guess
     */
    public void drawOverlayOn(final TextureView preview, final boolean drawBinary, final int binaryColor, final boolean drawBoxes, final int boxColor, final boolean drawBestGuess, final int bestGuessColor) {
        // The overlay is always created in configureScript, so this throws only after release has
        // cleared it.
        if (overlay == null) {
            throw new IllegalStateException("No overlay buffer, please enable overlay when calling the OCREngine constructor");
        }

        // The Surface is made from the preview's SurfaceTexture once and reused; a preview that is
        // not yet available is tried again on a later call.
        if (!overlaySurfaceSet && preview.isAvailable()) {
            SurfaceTexture surfaceTexture = preview.getSurfaceTexture();

            if (surfaceTexture != null) {
                surface = new Surface(surfaceTexture);
                overlay.setSurface(surface);
                overlaySurfaceSet = true;
            }
        }

        if (preview.isAvailable()) {
            drawWithOverlayOnSurfaceSet(drawBinary, binaryColor, drawBoxes, boxColor, drawBestGuess, bestGuessColor);
        }
    }

    /**
     * Calls the script with the overlay first, then for each enabled option sends the matching
     * colour value before that option's call, and finally sends the buffer to the Surface. Drawing
     * reflects the boxes and marks from the last processFrame.
     */
    private void drawWithOverlayOnSurfaceSet(final boolean drawBinary, final int binaryColor, final boolean drawBoxes, final int boxColor, final boolean drawBestGuess, final int bestGuessColor) {
        if (!overlaySurfaceSet || !canDrawOverlayFix()) {
            return;
        }

        ocr.l(overlay);

        if (drawBinary) {
            ocr.a0(binaryColor);
            ocr.n();
        }

        if (drawBoxes) {
            ocr.a0(boxColor);
            ocr.v();
        }

        if (drawBestGuess) {
            ocr.a0(bestGuessColor);
            ocr.r();
        }

        overlay.ioSend();
    }

    /**
     * Processes the given frame and returns an OCRResult if the accumulator has obtained a valid
     * result, or null if no or no valid OCRResult can be returned yet.
     *
     * @param data Frame data
     * @return OCR result, or null if one is not yet available
     */
    public OCRResult processFrame(final byte[] data) {
        // Once isExpired() is true, every frame returns null without any processing.
        if (isExpired()) {
            return null;
        }

        // For a padded width the raw frame goes into oddWidthFix first, and only width - 1 columns
        // (the original width) are copied into the wider input.
        if (oddWidthFix != null) {
            oddWidthFix.copyFrom(data);
            input.copy2DRangeFrom(0, 0, width - 1, height, oddWidthFix, 0, 0);
        } else {
            // NV21 uses 12 bits per pixel, so for example 640x480 needs 12 * 640 * 480 / 8 =
            // 460800 bytes; any other length is skipped.
            final int requiredLength = ImageFormat.getBitsPerPixel(ImageFormat.NV21) * width * height / BITS_PER_BYTE;

            if (data.length != requiredLength) {
                return null;
            }

            input.copyFrom(data);
        }

        // The search area comes from the previous frame's box. The box is cleared right away, so a
        // frame that fails to find a cluster widens the next search to the full frame.
        setNextOCRArea(mrzBoxX0, mrzBoxY0, mrzBoxX1, mrzBoxY1);
        mrzBoxX0 = 0;
        mrzBoxX1 = 0;
        mrzBoxY0 = 0;
        mrzBoxY1 = 0;

        // Run
        ocr.C(rows, inputHeightLimit);
        ocr.y(columns, inputWidthLimit);
        ocr.N();
        ocr.e(input, inputSizeLimitOptions);
        ocr.f();
        ocr.t(cclNER);
        ocr.z();
        ocr.u(cclEA, sizeLimitOptions);
        ocr.K();
        ocr.D();
        ocr.p(pAngles);
        ocr.a();
        ocr.H();
        ocr.j();

        boxes.copyTo(boxesArr);
        markedBoxes.copyTo(markedBoxesArr);
        recognizedChars.copyTo(recognizedCharsArr);
        recognizedCharsConf.copyTo(recognizedCharsConfArr);

        /*
         * Creates a set of RecognisedCharacters from the current RenderScript
         */

        SortedSet<PositionedCharacter> chars = new TreeSet<>();

        // Header entry 0 of the boxes array holds the value used as the maximum letter width for
        // every character.
        int maxLetterWidth = boxesArr[1];

        // Box i's data starts at (i + 1) * 4, after the header. The loop stops two entries before
        // the end of markedBoxesArr, so the last two boxes are never read.
        for (int i = 0; i < markedBoxesArr.length - 2; i++) {
            if (markedBoxesArr[i] >= 1) {
                int j = (i + 1) * 4;

                int x = boxesArr[j];
                int y = boxesArr[j + 1];
                int w = boxesArr[j + 2];
                int h = boxesArr[j + 3];
                byte character = recognizedCharsArr[i];
                float certainty = recognizedCharsConfArr[i];

                chars.add(new PositionedCharacter(character, x, y, w, h, maxLetterWidth, certainty, i, lineSlack));
            }
        }

        // Any candidate at all counts as having seen an MRZ, even if the frame goes on to be
        // rejected.
        hasSeenMRZ = !chars.isEmpty();
        if (!chars.isEmpty()) {
            List<Integer> interCharacterDistances = new ArrayList<>(chars.size());
            PositionedCharacter lastChar = null;

            // Horizontal spacing is gathered only between characters that follow each other in the
            // set's order and share a row.
            for (PositionedCharacter character : chars) {
                if (lastChar != null && character.sameLineAs(lastChar)) {
                    interCharacterDistances.add(character.x - lastChar.x);
                }

                lastChar = character;
            }

            Collections.sort(interCharacterDistances);

            // halfIndex is round(n / 2). For n = 9 it is 5, while n = 6 gives 3 and returns null,
            // so at least seven spacings are needed.
            int halfIndex = (int) (interCharacterDistances.size() / 2.0f + 0.5f);
            if (halfIndex <= 3) {
                return null;
            }

            float avgInterCharDist = interCharacterDistances.get(halfIndex);
            // When halfIndex is even, the spacing is averaged with the next one. For n = 8,
            // indices 4 and 5 are used; index halfIndex + 1 stays within the list for every n that
            // gets past the check above.
            if (halfIndex % 2 == 0) {
                avgInterCharDist = (avgInterCharDist + interCharacterDistances.get(halfIndex + 1)) / 2.0f;
            }

            // Neighbour distance is 1.6 times the median spacing; for example, a spacing of 20
            // pixels gives 32.
            List<PositionedCharacter> bestCluster = findBestCluster(chars, CLUSTER_DISTANCE_SCALE * avgInterCharDist);
            if (bestCluster == null) {
                // The MRZ box stays cleared here, so the next frame searches the full frame.
                avgBoxSize = 0;
                return null;
            }

            int minX = width;
            for (PositionedCharacter c : bestCluster) {
                minX = Math.min(minX, c.x);
            }

            StringBuilder mrzBuilder = new StringBuilder();

            // Starting one spacing to the left of the leftmost character means a row that begins
            // at minX gets no leading fill, while rows that begin further right get '_' for the
            // skipped positions.
            final int startX = (int) (minX - avgInterCharDist);
            mrzBoxX0 = width;
            mrzBoxX1 = 0;
            mrzBoxY0 = height;
            mrzBoxY1 = 0;

            int mrzIndex = startX;
            PositionedCharacter lastRecognized = null;

            int letterWidth = 0;
            for (int i = 0; i < bestCluster.size(); ++i) {
                PositionedCharacter entry = bestCluster.get(i);

                // The box grows to cover every cluster character, and this box is what narrows the
                // next frame's search.
                mrzBoxX0 = Math.min(mrzBoxX0, entry.getX0());
                mrzBoxX1 = Math.max(mrzBoxX1, entry.getX1());
                mrzBoxY0 = Math.min(mrzBoxY0, entry.getY0());
                mrzBoxY1 = Math.max(mrzBoxY1, entry.getY1());

                // Value 2 marks the box as part of the accepted cluster; the array is copied back
                // to the script after the loop.
                markedBoxesArr[entry.boxId] = 2;
                letterWidth += entry.w;

                // A change of row adds a line break and sends the position back to startX, so each
                // row's leading gap is measured from the same left edge.
                if (lastRecognized != null && !entry.sameLineAs(lastRecognized)) {
                    mrzBuilder.append(System.lineSeparator());
                    mrzIndex = startX;
                }

                if (mrzIndex != 0) {
                    // The gap is measured in spacings and rounded, and fillChars - 1 placeholders
                    // are added. For example, with spacing 20 a jump from x 200 to 262 gives
                    // round(3.1) = 3, so two underscores are added.
                    int fillChars = (int) (((entry.x - mrzIndex) / avgInterCharDist) + 0.5f);

                    if (fillChars > 0) {
                        for (int j = 0; j < fillChars - 1; j++) {
                            mrzBuilder.append('_');

                            PositionedCharacter nullCharacter = null;
                            if (lastRecognized != null && entry.sameLineAs(lastRecognized)) {
                                // Each placeholder on the same row gets a box that covers its
                                // share of the remaining gap, and the next one starts where this
                                // one ends.
                                int pixelsPerStep = fillChars - 1 - j;

                                int nullX0 = lastRecognized.getX1();
                                int nullX1 = lastRecognized.getX1() + ((entry.getX0() - lastRecognized.getX1()) / pixelsPerStep);
                                int nullY0 = Math.min(lastRecognized.getY0(), lastRecognized.getY0() + ((entry.getY0() - lastRecognized.getY0()) / pixelsPerStep));
                                int nullY1 = Math.max(lastRecognized.getY1(), lastRecognized.getY1() + ((entry.getY1() - lastRecognized.getY1()) / pixelsPerStep));

                                nullCharacter = new PositionedCharacter(
                                        lastRecognized.x,
                                        lastRecognized.y,
                                        nullX0,
                                        nullY0,
                                        nullX1,
                                        nullY1,
                                        lineSlack
                                );
                                lastRecognized = nullCharacter;
                            }
                            // A placeholder is inserted before the current entry and i is moved
                            // past it. Leading fills at the start of a row add null elements, so
                            // bestCluster, and the list handed to OCRResult, can hold nulls.
                            bestCluster.add(i, nullCharacter);
                            i++;
                        }
                    }
                }

                mrzIndex = entry.x;
                mrzBuilder.append(entry.character);
                lastRecognized = entry;
            }

            markedBoxes.copyFrom(markedBoxesArr);
            // The mean width is taken over every list element, placeholders included, though only
            // real characters add width; for example, 1800 pixels over 90 elements gives 20.
            avgBoxSize = (int) (((float) letterWidth / (float) bestCluster.size()) + 0.5f);

            if (avgBoxSize < MIN_AVG_BOX_SIZE || mrzBuilder.length() <= 0) {
                return null;
            }

            // Rows are split on "\n", which is the line separator appended above on Android. The
            // column count is the longest row, underscores included.
            final String[] lines = mrzBuilder.toString().split("\n");
            final int numLines = lines.length;

            int numColumns = 0;
            for (String line : lines) {
                numColumns = Math.max(line.length(), numColumns);
            }

            final Pair<Integer, Integer> mrzSize = Pair.create(numLines, numColumns);

            // The shape must equal an allowed (lines, characters) pair exactly; for example, two
            // rows of 44 match the default 2x44.
            if (allowedSizes == null || !allowedSizes.contains(mrzSize)) {
                return null;
            }

            // A change of shape starts a new accumulator before this frame's text is added.
            if (expectedRows != mrzSize.first || expectedColumns != mrzSize.second) {
                setExpectedSize(mrzSize.first, mrzSize.second);
            }

            accumulator.e(mrzBuilder.toString());

            // A result is built only when the accumulator's f value has reached the diligence
            // threshold and i() returns false; otherwise the frame just adds to the accumulated
            // state.
            if (diligence != null && accumulator.f >= diligence.getValue() && !accumulator.i()) {
                final String mrz = accumulator.toString();
                // The snapshot is the raw frame rotated by the camera rotation, not the oriented
                // processing buffer.
                final Bitmap frameBitmap = frameToBitmap(data, cameraRotation);

                OCRResult ocrResult = new OCRResult(
                        mrz.split(System.lineSeparator()),
                        accumulator.h(),
                        bestCluster,
                        getMRZBitmap(),
                        frameBitmap
                );

                // Called after the result is built and before it is returned.
                accumulator.d();
                return ocrResult;
            }
        }

        return null;
    }

    /**
     * Returns false when a.a is null or cannot be parsed as yyyy-MM-dd; parse errors are only
     * logged. Otherwise it compares the parsed day's start in the default time zone with the
     * current time.
     */
    private static boolean isExpired() {
        if (a.a == null) {
            return false;
        }

        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date expiryDate = f.parse(a.a);
            return System.currentTimeMillis() > expiryDate.getTime();
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage());
        }

        return false;
    }

    /**
     * Sets the diligence which the accumulator should adhere to change how thorough ID Scan should
     * be and how fast it returns results.
     *
     * @param diligence diligence
     */
    public void setDiligence(final Diligence diligence) {
        this.diligence = diligence;
    }

    /**
     * Cleans up resources used by ID Scan. After calling this method further operations can have
     * unwanted results. Also the current instance can't be used anymore and must be re-created.
     */
    public void release() {
        // Waits for queued script work before any allocation is destroyed.
        renderScript.finish();

        // With the handler cleared, later RenderScript errors are no longer forwarded by run.
        rsErrorHandler = null;

        if (sat != null) {
            sat.destroy();
            sat = null;
        }

        if (sqrsat != null) {
            sqrsat.destroy();
            sqrsat = null;
        }

        if (outBuffer != null) {
            outBuffer.destroy();
            outBuffer = null;
        }

        if (cclERA != null) {
            cclERA.destroy();
            cclERA = null;
        }

        if (cclEQ != null) {
            cclEQ.destroy();
            cclEQ = null;
        }

        if (cclER != null) {
            cclER.destroy();
            cclER = null;
        }

        if (pSpace != null) {
            pSpace.destroy();
            pSpace = null;
        }

        if (cclRLC != null) {
            cclRLC.destroy();
            cclRLC = null;
        }

        if (input != null) {
            input.destroy();
            input = null;
        }

        if (rows != null) {
            rows.destroy();
            rows = null;
        }

        if (columns != null) {
            columns.destroy();
            columns = null;
        }

        if (cclER != null) {
            cclER.destroy();
            cclER = null;
        }

        if (cclEA != null) {
            cclEA.destroy();
            cclEA = null;
        }

        if (cclNER != null) {
            cclNER.destroy();
            cclNER = null;
        }

        if (boxes != null) {
            boxes.destroy();
            boxes = null;
        }

        if (markedBoxes != null) {
            markedBoxes.destroy();
            markedBoxes = null;
        }

        if (recognizedChars != null) {
            recognizedChars.destroy();
            recognizedChars = null;
        }

        if (recognizedCharsConf != null) {
            recognizedCharsConf.destroy();
            recognizedCharsConf = null;
        }

        if (pAngles != null) {
            pAngles.destroy();
            pAngles = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (overlay != null) {
            overlay.destroy();
            overlay = null;
        }

        if (canRenderOverlay != null) {
            canRenderOverlay.destroy();
            canRenderOverlay = null;
        }

        if (ocr != null) {
            ocr.destroy();
            ocr = null;
        }

        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    /**
     * Forwards a RenderScript error to the registered RSErrorHandler, if any.
     */
    @Override
    public void run() {
        // RenderScript calls this with mErrorNum and mErrorMessage set, because init registered
        // this engine as its error handler. Without a registered handler the error is dropped.
        if (rsErrorHandler != null) {
            rsErrorHandler.onError(new RSRuntimeException("Non fatal error: " + mErrorNum + ", details: " + mErrorMessage));
        }
    }

    /**
     * Initializes the internal RenderScript functionality.
     *
     * @param context to host the renderscript
     */
    public static void init(final Context context) {
        // The context exists only for this call and is destroyed before returning, whether or not
        // the script could be created.
        RenderScript initializationRenderScript = RenderScript.create(context, RenderScript.ContextType.NORMAL);

        if (initializationRenderScript != null) {
            // This ensures that our script-class is loaded into the RenderScript
            d script = new d(initializationRenderScript);
            script.destroy();
        }

        if (initializationRenderScript != null) {
            initializationRenderScript.destroy();
        }
    }

    /**
     * Returns the version name of ReadID-MRZ.
     *
     * @return version name
     */
    public static String getVersionName() {
        return "4.105.0";
    }

    /**
     * Returns the version name of ReadID-CORE.
     *
     * @return version name
     */
    public static String getCoreVersionName() {
        return "4.105.0";
    }

    /**
     * Sets an RSErrorHandler to be called during image processing in the event of an error.
     *
     * @param rsErrorHandler handler that receives RenderScript errors
     */
    public void setRSErrorHandler(final RSErrorHandler rsErrorHandler) {
        this.rsErrorHandler = rsErrorHandler;
    }

    /**
     * Callback that processFrame's RenderScript work can reach through run, wrapped as a non-fatal
     * RSRuntimeException.
     */
    @Keep
    public interface RSErrorHandler {
        /**
         * Handles a RenderScript (RS) error.
         *
         * @param rse the error that occurred during RS scripting
         */
        void onError(final RSRuntimeException rse);
    }
}
