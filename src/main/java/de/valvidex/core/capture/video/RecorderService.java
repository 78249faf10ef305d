/*
 * Records the screen into an MPEG-4 file while running as a foreground service. A start intent
 * with no action reads the projection consent extras, posts the notification, and builds one
 * RecordingSession. It then configures and prepares a MediaRecorder, mirrors the projection into
 * the recorder's input surface through a VirtualDisplay, and starts recording. onDestroy undoes
 * this in reverse order: it stops and releases the recorder, stops the projection and releases the
 * display. It then either finishes the recording or deletes the file, depending on whether the
 * orchestrator singleton has a recording listener. The recordingSession field is the only state
 * shared between the two callbacks.
 */
package de.valvidex.core.capture.video;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import de.valvidex.core.IDnowOrchestrator;

public class RecorderService extends Service {
	/**
	 * Copied from the start intent's resultCode extra, defaulting to 0 when the extra is missing,
	 * and passed with resultIntent to getMediaProjection.
	 */
	public int resultCode;
	public Intent resultIntent;
	/**
	 * Null means nothing is recording; onStartCommand only builds a recorder while it is null, so
	 * repeated starts reuse the running session, and onDestroy clears it.
	 */
	public RecordingSession recordingSession = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is driven only through start intents and onDestroy.
		return null;
	}

	@Override
	public void onDestroy() {
		RecordingSession session = recordingSession;
		if (session != null) {
			// Without a recording listener the recording is discarded instead of being finished
			boolean hasNoRecordingListener = IDnowOrchestrator.getInstance().recordingListener == null;
			try {
				MediaRecorder recorder = session.mediaRecorder;
				if (recorder != null) {
					// MediaRecorder.stop throws when no data was received or the state is wrong;
					// the release and the two field updates are then skipped and the catch runs
					// instead.
					recorder.stop();
					session.mediaRecorder.release();
					session.mediaRecorder = null;
					session.recorderStopped = true;
				}
			} catch (Exception e) {
				e.getMessage();
				e.printStackTrace();
				// The session is aborted only when a listener exists, and finishRecording is still
				// called on it further down.
				if (!hasNoRecordingListener) {
					session.abort();
				}
			}

			// The projection and display are torn down after the recorder even if stopping it
			// failed.
			MediaProjection projection = session.mediaProjection;
			if (projection != null) {
				projection.stop();
			}
			VirtualDisplay display = session.virtualDisplay;
			if (display != null) {
				display.release();
			}
			if (hasNoRecordingListener) {
				session.outputFile.delete();
			} else {
				session.finishRecording();
			}
			// Clearing the field lets a later start build a fresh session.
			recordingSession = null;
		}

		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only an intent without an action starts recording; any other action skips everything and
		// just returns.
		if (intent.getAction() == null) {
			resultCode = intent.getIntExtra("resultCode", 0);
			resultIntent = intent.getParcelableExtra("resultIntent");

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The channel exists only on API 26 and up and is created once; later starts reuse it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel("channel_id_IDnow") == null) {
				NotificationChannel serviceChannel = new NotificationChannel("channel_id_IDnow", "channel_name_IDnow", NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(serviceChannel);
			}

			NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "channel_id_IDnow");
			notification.e(true)
				.j(Notification.PRIORITY_LOW)
				.setSmallIcon(android.R.drawable.presence_video_online);

			Notification n = notification.b();
			// The foreground notification is posted before the projection is obtained below, as
			// recent Android versions require a running foreground service for screen capture.
			startForeground(1234, n);

			if (recordingSession == null) {
				MediaProjectionManager mgr = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
				// The session is built even if this returns null; in that case the orientation
				// hint is applied and no virtual display is created.
				MediaProjection projection = mgr.getMediaProjection(resultCode, resultIntent);
				RecordingSession session = new RecordingSession(new RecordingConfig(this), projection);
				recordingSession = session;

				MediaRecorder recorder = session.mediaRecorder = new MediaRecorder();
				try {
					// MediaRecorder requires this order: source before output format, format
					// before output file and encoder settings, and everything before prepare.
					recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
					session.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					session.mediaRecorder.setOutputFile(session.outputFile.getAbsolutePath());
					session.mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
					session.mediaRecorder.setVideoFrameRate(session.config.frameRate);
					RecordingConfig config = session.config;
					session.mediaRecorder.setVideoSize(config.width, config.height);
					session.mediaRecorder.setVideoEncodingBitRate(session.config.bitRate);
					if (session.mediaProjection == null) {
						session.mediaRecorder.setOrientationHint(90);
					}
					session.mediaRecorder.setOnErrorListener(session.errorListener);
					// prepare must succeed before getSurface can hand the recorder's input surface
					// to the virtual display.
					session.mediaRecorder.prepare();
				} catch (Exception e) {
					e.getMessage();
					e.printStackTrace();
					// After an abort, execution still falls through to the second block below.
					session.abort();
				}

				RecordingSession current = recordingSession;
				try {
					MediaProjection currentProjection = current.mediaProjection;
					if (currentProjection != null) {
						currentProjection.registerCallback(current, null);
						// The same width and height from the config size both the virtual display
						// and the encoder, so each mirrored frame matches setVideoSize.
						RecordingConfig config = current.config;
						// Mirror the screen into the recorder's input surface
						current.virtualDisplay = current.mediaProjection.createVirtualDisplay(RecordingSession.VIRTUAL_DISPLAY_NAME,
								config.width, config.height, config.densityDpi, 8, current.mediaRecorder.getSurface(), null, null);
					}
					// Recording starts only after the surface is wired to the display; it still
					// starts when there is no projection.
					current.mediaRecorder.start();
				} catch (Exception e) {
					e.getMessage();
					e.printStackTrace();
					current.abort();
				}
			}
		}

		// If the process is killed, the system does not recreate the service, because the consent
		// extras would be missing.
		return START_NOT_STICKY;
	}
}
