package app.ident.ui;

import android.content.Context;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.domain.network.IDnowRestRequestFramework;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.ResponseBody;

/**
 * Saves one downloaded font as files/&lt;name&gt;.otf, where FontCache looks for it. When every font
 * of the list has been answered, the ident goes on; a font that failed falls back to the bundled
 * one.
 */
public final class FileDownloadCallback implements IDnowRestRequestFramework.DataCallBack<ResponseBody> {

    /**
     * This set is shared by all instances and guarded by its own lock. It is emptied once a whole
     * list has answered, so the next list starts fresh.
     */
    private static final Set<String> answered = new HashSet<>();

    private final IDnowOrchestrator orchestrator;
    private final String fontName;
    private final List<String> allFonts;

    public FileDownloadCallback(IDnowOrchestrator orchestrator, String fontName, List<String> allFonts) {
        this.orchestrator = orchestrator;
        this.fontName = fontName;
        this.allFonts = allFonts;
    }

    @Override
    public void onResponse(ResponseBody body) {
        Context context = IDnowOrchestrator.getAppContext();
        if (body != null && context != null) {
            // Overwrites any earlier file of the same name, because append is false.
            try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fontName + ".otf"), false)) {
                out.write(body.bytes());
            } catch (IOException e) {
                // A write failure is only logged; the font still counts as answered.
                e.printStackTrace();
            }
        }
        // Counts as answered even when the body or context is null.
        done();
    }

    @Override
    public void onFailed(int code) {
        done();
    }

    @Override
    public void onNetworkError() {
        done();
    }

    private void done() {
        boolean all;
        synchronized (answered) {
            answered.add(fontName);
            // Names are compared, not callbacks, so a list with a duplicate name still completes.
            all = answered.containsAll(allFonts);
            if (all) {
                answered.clear();
            }
        }
        // Runs outside the lock, once per completed list, on whichever callback answered last.
        if (all) {
            orchestrator.startQesFlow();
        }
    }
}
