/*
 * Records the screen from a foreground service. A start intent with no action carries the
 * screen-capture permission result as the int extra "resultCode" and the Intent extra
 * "resultIntent". The service then posts an ongoing notification, turns that result into a
 * MediaProjection, and prepares and starts a RecorderSession with it. At most one session exists
 * at a time. When the service is destroyed, the session is stopped: the recording is uploaded, or
 * deleted if the orchestrator no longer holds an ident activity.
 */
package de.valvidex.core.presentation.capture.video;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import android.app.NotificationChannel;

import de.valvidex.core.IDnowOrchestrator;

public class RecorderService extends Service {


    /**
     * Null while no recording runs; startRecorder and stopRecorder use it as the guard against
     * starting twice or stopping twice.
     */
    private RecorderSession recorderSession = null;
    /**
     * Screen-capture permission result copied from the start intent and passed unchanged to
     * getMediaProjection.
     */
    private int resultCode = 0;
    private Intent resultData = null;


    // Runs the service in the foreground so the recording keeps going while the app is in the background.
    private void foregroundify() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        int id = 1234;

        // Notification channels exist only from API 26 on. The channel is created once and reused
        // on later starts; on older versions NotificationCompat ignores the channel id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel("channel_id_IDnow") == null) {
                notificationManager.createNotificationChannel(
                        new NotificationChannel("channel_id_IDnow", "channel_name_IDnow", 3));
            }
        }

        builder = new NotificationCompat.Builder(this, "channel_id_IDnow");

        builder.setOngoing(true).setPriority(-1).setSmallIcon(android.R.drawable.presence_video_online);
        startForeground(id, builder.build());
    }

    private void startRecorder() {
        // A second start command while a session is running is ignored rather than replacing the
        // session.
        if (recorderSession == null) {
            MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            MediaProjection mediaProjection =
                    mediaProjectionManager.getMediaProjection(resultCode, resultData);

            // prepare must come before start, because start renders into the recorder's input
            // surface, which exists only after prepare.
            recorderSession = new RecorderSession(new RecorderConfig(RecorderService.this), mediaProjection);

            recorderSession.prepare();

            recorderSession.start();
        }
    }

    private void stopRecorder() {
        if (recorderSession != null) {
            // Upload is always requested. The failed flag is true when no ident activity is
            // registered, and then the recording file is deleted instead of uploaded.
            recorderSession.stop(IDnowOrchestrator.getInstance().identActivity == null, true);
            recorderSession = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        stopRecorder();

        stopForeground(true);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only action-less intents start a recording; an intent with any action leaves the running
        // state untouched. A missing resultCode extra falls back to 0.
        if (intent.getAction() == null) {
            resultCode = intent.getIntExtra("resultCode", 0);
            resultData = (Intent) intent.getParcelableExtra("resultIntent");
            foregroundify();
            startRecorder();
        }

        // The system will not recreate the service after killing it, so a recording never resumes
        // without a fresh start intent.
        return (Service.START_NOT_STICKY);
    }
}
