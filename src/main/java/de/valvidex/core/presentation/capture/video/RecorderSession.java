/*
 * Records one MP4 with MediaRecorder and uploads it. When a MediaProjection is given, the
 * projected display is rendered into the recorder through a virtual display and the video counts
 * as liveness. Without one, it counts as a security-feature recording and gets a 90° orientation
 * hint. Callers run prepare(), then start(), then stop(failed, upload). stop releases the
 * recorder, projection and display, and then finalize either deletes the file or uploads it.
 * Upload needs a clean stop and a track that reaches the configured minimum frame rate. The
 * outcome reaches the orchestrator's current ident activity through notifySuccess or
 * notifyFailure, and both of these delete the local file.
 */
package de.valvidex.core.presentation.capture.video;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.domain.network.IDnowRestRequestFramework;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.presentation.feature.IDnowActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

/**
 * Extends MediaProjection.Callback so the session can register itself with the projection it
 * records.
 */
public class RecorderSession extends MediaProjection.Callback {

    private static final String TAG = "RecorderSession";

    private MediaProjection projection;

    private MediaRecorder mediaRecorder;

    private final RecorderConfig recorderConfig;

    private final File outputFile;

    private VirtualDisplay display;

    /**
     * Becomes true only when the recorder stops without an exception, and any failure clears it;
     * upload refuses to send while it is false.
     */
    private boolean isRecordingSuccessful = false;

    /**
     * Fixed in the constructor from whether a projection was passed. It selects the file name
     * prefix and the upload type sent to the server.
     */
    private boolean isForLiveness = false;

    /**
     * Errors the recorder reports while running go the same way as setup failures: the file is
     * deleted and the activity shows the recording error.
     */
    private final MediaRecorder.OnErrorListener videoErrorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            notifyFailure();
        }
    };

    public RecorderSession(RecorderConfig recorderConfig, MediaProjection projection) {
        this.recorderConfig = recorderConfig;
        this.projection = projection;
        if (this.projection != null) {
            isForLiveness = true;
        } else {
            isForLiveness = false;
        }

        final SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final Date timeStamp = new Date();
        // For example, a session with a projection writes "liveness_" plus the yyyyMMdd_HHmmss
        // timestamp plus ".mp4". The leading "/" is needed because the name is appended to the
        // directory path as a string.
        final String fileName = (isForLiveness ? "/liveness_" : "/sf_") + timeStampFormat.format(timeStamp) + ".mp4";
        this.outputFile = new File(IDnowOrchestrator.getAppContext().getExternalFilesDir(null)
                + fileName);
    }

    /**
     * Accepts the file when at least one track declares a frame rate at or above the stored
     * minimum. A file that cannot be opened, has no tracks, or has no track with a frame-rate key
     * is rejected.
     */
    private boolean isVideoAcceptable() {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(getVideoFilePath());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                // For example, with a minimum of 15, a track reporting 30 returns true at once,
                // while a single track reporting 10 falls through to false.
                if (format.getInteger(MediaFormat.KEY_FRAME_RATE) >=
                        IDnowDataStorageManager.getInstance().getRecording().getMinFps()) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * A failed session deletes its file. A good session uploads only when asked to, and when
     * upload is false the file stays on disk.
     */
    public void finalize(boolean failed, boolean upload) {
        if (failed) {
            // Delete the recording.
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete();
            }
        } else {
            if (upload) {
                upload();
            }
        }
    }

    public String getVideoFilePath() {
        return outputFile.getAbsolutePath();
    }

    /**
     * May run several times for one session (error listener, prepare, start, stop, upload); the
     * exists check keeps later deletes harmless.
     */
    public void notifyFailure() {
        isRecordingSuccessful = false;
        if (outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }

        IDnowActivity activity = IDnowOrchestrator.getInstance().identActivity;
        if (activity != null) {
            activity.showVideoRecordingError();
        }
    }

    /**
     * Runs once the server has accepted the upload, so the local copy is no longer needed.
     */
    public void notifySuccess() {
        if (outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }

        IDnowActivity activity = IDnowOrchestrator.getInstance().identActivity;
        if (activity != null) {
            activity.finalizeVideoRecording();
        }
    }

    @Override
    public void onCapturedContentResize(int width, int height) {
        // do nothing
    }


    @Override
    public void onCapturedContentVisibilityChanged(boolean isVisible) {
        // do nothing
    }

    /**
     * stop() calls projection.stop() itself, which ends in this callback, so nothing is left to do
     * here.
     */
    @Override
    public void onStop() {
        // do nothing
    }


    /**
     * MediaRecorder requires this order: source, then output format, then file, encoder, rate,
     * size and bit rate, then prepare. On any exception the recorder object stays assigned, so
     * stop() will still try to stop it.
     */
    public void prepare() {
        this.mediaRecorder = new MediaRecorder();

        try {
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(getVideoFilePath());
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoFrameRate(recorderConfig.getFrameRate());
            mediaRecorder.setVideoSize(recorderConfig.getWidth(), recorderConfig.getHeight());
            mediaRecorder.setVideoEncodingBitRate(recorderConfig.getBitRate());
            // The hint is applied only to recordings made without a projection and is written into
            // the MP4 as a rotation, not into the frames.
            if (projection == null) {
                mediaRecorder.setOrientationHint(90);
            }
            mediaRecorder.setOnErrorListener(videoErrorListener);
            mediaRecorder.prepare();

        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure();
        }
    }

    /**
     * Lets callers set the flag that upload checks, overriding what stop recorded.
     */
    public void setSuccess(boolean success) {
        this.isRecordingSuccessful = success;
    }

    public void start() {
        try {
            // The callback is registered before the virtual display is created, because newer
            // Android versions refuse to create a projection display otherwise.
            if (projection != null) {
                projection.registerCallback(this, null); // this session is notified at onCapturedContentResize(), onCapturedContentVisibilityChanged() and onStop()

                // The display takes its size and density from the config and draws straight into
                // the recorder's input surface, so prepare must already have run.
                display = projection.createVirtualDisplay(TAG, recorderConfig.getWidth(), recorderConfig.getHeight(), recorderConfig.getDensity(), DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, mediaRecorder.getSurface(), null, null);
            }

            mediaRecorder.start();

        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure();
        }
    }

    /**
     * Stops and releases the recorder, then always stops the projection and releases the display,
     * and finally hands off to finalize.
     */
    public void stop(boolean failed, boolean upload) {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;

                isRecordingSuccessful = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // When the caller already reports failure, a stop error is not reported a second time.
            if (!failed) {
                notifyFailure();
            }
        }

        if (projection != null) {
            projection.stop();
        }

        if (display != null) {
            display.release();
        }

        // Runs last, after the recorder is released, so the MP4 is complete before it is uploaded
        // or deleted.
        finalize(failed, upload);
    }

    /**
     * Sends the file as multipart form field "data" under its own file name, tagged LIVENESS or
     * SECURITY_FEATURE. The request runs asynchronously: any response leads to notifySuccess,
     * while an HTTP failure or a network error leads to notifyFailure.
     */
    public void upload() {
        if (isRecordingSuccessful && isVideoAcceptable()) {
            RequestBody requestBody = RequestBody
                    .create(MultipartBody.FORM, outputFile);
            MultipartBody.Part body = MultipartBody.Part.createFormData("data", outputFile.getName(), requestBody);
            final String videoType = isForLiveness ? "LIVENESS" : "SECURITY_FEATURE";
            IDnowRestRequestFramework.uploadVideoRecording(IDnowOrchestrator.getInstance().transactionNumber,
                    IDnowOrchestrator.config.token, body, videoType,
                    new IDnowRestRequestFramework.DataCallBack<ResponseBody>() {
                @Override
                public void onResponse(ResponseBody responseBody) {
                    notifySuccess();
                }

                @Override
                public void onFailed(int responseCode) {
                    notifyFailure();
                }

                @Override
                public void onNetworkError() {
                    notifyFailure();
                }
            });

        } else {
            // A failed stop or too low a frame rate is reported like a failed upload, and the file
            // is deleted.
            notifyFailure();
        }

    }

}
