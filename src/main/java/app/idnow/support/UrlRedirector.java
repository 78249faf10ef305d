/*
 * Opens a non-empty URL with an ACTION_VIEW intent from the given activity. Failures, such as no
 * installed app handling the link, are printed and recorded as an analytics event instead of being
 * thrown.
 */
package app.idnow.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public abstract class UrlRedirector {

    public static void openUrl (Activity activity, String url) {
        if (!StringUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                InsightsTracker.recordEvent2("redirectToUrl exception " + e.getMessage());
            }
        }
    }
}
