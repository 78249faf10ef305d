package com.pelmelin.nfc.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.pelmelin.core.databinding.ReadidProgressBarBinding;
import com.pelmelin.core.databinding.ReadidViewStartReadingButtonBinding;

/**
 * Binding for the reading half of the NFC screen (layout readid_view_nfc): title, description,
 * read progress, status, error, success mark and the help, start and skip buttons.
 */
public final class NfcContentBinding {

    @NonNull
    private final View rootView;
    @NonNull public final TextView tvTitle;
    @NonNull public final TextView tvDescription;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final TextView tvProgress;
    @NonNull public final TextView tvStatus;
    @NonNull public final TextView tvError;
    @NonNull public final ImageView ivSuccess;
    @NonNull public final TextView help;
    @NonNull public final ReadidViewStartReadingButtonBinding nfcStartReading;
    @NonNull public final Button nfcSkipReading;
    @NonNull public final ReadidProgressBarBinding waitProgress;

    private NfcContentBinding(@NonNull View rootView, @NonNull TextView tvTitle,
            @NonNull TextView tvDescription, @NonNull ProgressBar progressBar,
            @NonNull TextView tvProgress, @NonNull TextView tvStatus, @NonNull TextView tvError,
            @NonNull ImageView ivSuccess, @NonNull TextView help,
            @NonNull ReadidViewStartReadingButtonBinding nfcStartReading,
            @NonNull Button nfcSkipReading, @NonNull ReadidProgressBarBinding waitProgress) {
        this.rootView = rootView;
        this.tvTitle = tvTitle;
        this.tvDescription = tvDescription;
        this.progressBar = progressBar;
        this.tvProgress = tvProgress;
        this.tvStatus = tvStatus;
        this.tvError = tvError;
        this.ivSuccess = ivSuccess;
        this.help = help;
        this.nfcStartReading = nfcStartReading;
        this.nfcSkipReading = nfcSkipReading;
        this.waitProgress = waitProgress;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static NfcContentBinding bind(@NonNull View rootView) {
        // The order of these ids fixes the indices used in the constructor call below. views[8]
        // and views[10] are included layouts, each bound through its own binding class.
        int[] ids = {res.R.id.tvTitle, res.R.id.tvDescription, res.R.id.progressBar, res.R.id.tvProgress,
                res.R.id.tvStatus, res.R.id.tvError, res.R.id.ivSuccess, res.R.id.help,
                res.R.id.nfcStartReading, res.R.id.nfcSkipReading, res.R.id.waitProgress};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            // Every view is required. The first missing id stops the bind with a
            // NullPointerException naming that id's resource, so the layout and this list must
            // change together.
            if (views[i] == null) {
                String missingId = rootView.getResources().getResourceName(ids[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        // Each cast assumes the id names that widget type in the layout. A different type throws
        // ClassCastException here rather than at first use.
        return new NfcContentBinding(rootView, (TextView) views[0], (TextView) views[1],
                (ProgressBar) views[2], (TextView) views[3], (TextView) views[4], (TextView) views[5],
                (ImageView) views[6], (TextView) views[7],
                ReadidViewStartReadingButtonBinding.bind(views[8]), (Button) views[9],
                ReadidProgressBarBinding.bind(views[10]));
    }
}
