/*
 * Checks and requests the runtime permissions needed before capture. Camera permission is always
 * needed; the ability to post notifications is needed only on Android 13 (TIRAMISU) and later, and
 * only when liveness recording is enabled in the shared storage. hasRequiredPermissions reports
 * whether both conditions are met. requestRequiredPermissions asks only for what is missing,
 * records an analytics event naming the prompt it shows, and uses request code 1, which the
 * activity's permission result callback then receives.
 */
package app.idnow.support;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.presentation.feature.IDnowActivity;

public abstract class CameraPermissionHelper {

    public static boolean hasRequiredPermissions(IDnowActivity activity) {
        boolean cameraPermissionGranted =
                activity.checkSelfPermission(Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED;
        // Defaults to granted, so on older platforms, or when liveness recording is off, the
        // result depends on the camera alone.
        boolean postNotificationsGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                IDnowDataStorageManager.getInstance().isLivenessRecordingEnabled()) {
            androidx.core.app.NotificationManagerCompat notificationManagerCompat =
                    androidx.core.app.NotificationManagerCompat.from(activity);
            // areNotificationsEnabled serves as the POST_NOTIFICATIONS check here.
            postNotificationsGranted = notificationManagerCompat.areNotificationsEnabled();
        }
        return cameraPermissionGranted && postNotificationsGranted;
    }

    public static void requestRequiredPermissions(IDnowActivity activity) {
        boolean cameraPermissionGranted =
                activity.checkSelfPermission(Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED;
        boolean postNotificationsGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                IDnowDataStorageManager.getInstance().isLivenessRecordingEnabled()) {
            androidx.core.app.NotificationManagerCompat notificationManagerCompat =
                    androidx.core.app.NotificationManagerCompat.from(activity);
            postNotificationsGranted = notificationManagerCompat.areNotificationsEnabled();
        }

        // The branches are exclusive. If both permissions are missing, both are asked for in one
        // request; if both are already granted, nothing is requested and no event is recorded.
        if (!cameraPermissionGranted && !postNotificationsGranted) {
            InsightsTracker.recordEvent2("Camera Access Request And Post Notification Request shown");
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS}, 1);
        } else if (!cameraPermissionGranted) {
            InsightsTracker.recordEvent2("Camera Access Request shown");
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        } else if (!postNotificationsGranted) {
            InsightsTracker.recordEvent2("Post Notification Request shown");
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }
}
