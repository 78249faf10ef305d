// Stand-in for screen capture under Robolectric, which has no media projection service and whose
// MediaRecorder writes nothing: shadows of MediaProjectionManager, MediaProjection and MediaRecorder.
// A consent result of RESULT_OK gives a projection; its virtual display (Robolectric's) mirrors the
// screen into the surface it is given. A recorder started on such a surface writes what the screen
// shows (the topmost window drawn, its luma, an eighth of the video size each way, as raw 8-bit
// frames, one per frame interval of its frame rate) to its output file, as the Recorder stand-in of
// camera.standin.StandInCameraX does for the camera, and once stopped tells the media framework
// (Robolectric's MediaExtractor) the track it wrote; stopped without a frame, it fails as
// MediaRecorder does. Install with @Config(shadows = {StandInScreenCapture.Manager.class,
// StandInScreenCapture.Projection.class, StandInScreenCapture.Recorder.class}).
package screen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

public final class StandInScreenCapture {

    /** The surfaces a projection's virtual display mirrors the screen into. */
    private static final Set<Surface> MIRRORED = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    private StandInScreenCapture() {
    }

    @Implements(MediaProjectionManager.class)
    public static class Manager {
        /** The user's consent (RESULT_OK with the consent screen's data) gives a projection. */
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            return resultCode == Activity.RESULT_OK && resultData != null ? Shadow.newInstanceOf(MediaProjection.class) : null;
        }
    }

    @Implements(MediaProjection.class)
    public static class Projection {
        private final List<MediaProjection.Callback> callbacks = new ArrayList<>();
        private final List<Surface> surfaces = new ArrayList<>();

        /**
         * The handler is ignored: onStop runs at once on the thread that calls stop, where
         * MediaProjection posts it to the given handler.
         */
        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
            callbacks.add(callback);
        }

        @Implementation
        protected void unregisterCallback(MediaProjection.Callback callback) {
            callbacks.remove(callback);
        }

        /**
         * Unlike MediaProjection from Android 14 on, this needs no callback registered first and
         * allows more than one virtual display per projection.
         */
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            surfaces.add(surface);
            MIRRORED.add(surface);
            return RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class)
                    .createVirtualDisplay(name, width, height, dpi, surface, flags, callback, handler);
        }

        /** Ends the mirroring and tells the callbacks. */
        @Implementation
        protected void stop() {
            surfaces.forEach(MIRRORED::remove);
            surfaces.clear();
            new ArrayList<>(callbacks).forEach(MediaProjection.Callback::onStop);
        }
    }

    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Runnable frame = this::frame;
        private FileOutputStream out;
        private int frames;

        @Implementation
        @Override
        protected void start() {
            super.start();
            try {
                out = new FileOutputStream(getOutputPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Frames are written only as the main looper runs, so a test has to let it run, unlike
            // MediaRecorder, which records on its own.
            main.post(frame);
        }

        @Implementation
        @Override
        protected void stop() {
            main.removeCallbacks(frame);
            super.stop();
            try {
                out.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            if (frames == 0) {
                throw new RuntimeException("stop failed: no frame was recorded");
            }
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_RAW, getVideoWidth() / 8, getVideoHeight() / 8);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, getVideoFrameRate());
            try {
                ShadowMediaExtractor.addTrack(DataSource.toDataSource(getOutputPath()), format, Files.readAllBytes(Paths.get(getOutputPath())));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Writes what the screen shows if a projection mirrors it into this recorder's surface. */
        private void frame() {
            View screen = topWindow();
            if (MIRRORED.contains(getSurface()) && screen != null) {
                int width = getVideoWidth() / 8;
                int height = getVideoHeight() / 8;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.scale(width / (float) screen.getWidth(), height / (float) screen.getHeight());
                screen.draw(canvas);
                byte[] luma = new byte[width * height];
                for (int i = 0; i < luma.length; i++) {
                    int pixel = bitmap.getPixel(i % width, i / width);
                    luma[i] = (byte) ((299 * ((pixel >> 16) & 0xff) + 587 * ((pixel >> 8) & 0xff) + 114 * (pixel & 0xff)) / 1000);
                }
                try {
                    out.write(luma);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                frames++;
            }
            main.postDelayed(frame, 1000 / Math.max(1, getVideoFrameRate()));
        }
    }

    /** The window the user sees: the last shown one the window manager holds. */
    @SuppressWarnings("unchecked")
    private static View topWindow() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> windows = new ArrayList<>((List<View>) views.get(global));
            for (int i = windows.size() - 1; i >= 0; i--) {
                if (windows.get(i).isShown() && windows.get(i).getWidth() > 0) {
                    return windows.get(i);
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
