/*
 * Shows an array of approval phrases in a RecyclerView, one row per phrase with a checkbox and
 * HTML text. Phrases containing {listOfDocNames} get the document list from
 * IDnowDataStorageManager inserted as HTML before rendering. Each link in the rendered HTML is
 * swapped for a clickable span that passes its URL to the OnLinkClick listener. Checkbox changes
 * go to a PhraseCheckboxListener with the row position, while the adapter itself only reads each
 * phrase's stored checked flag.
 */
package de.valvidex.core.presentation.feature.qes;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.data.dto.api.IDnowQesApprovalPhrase;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.views.IDnowLottieCheckBox;

import app.idnow.support.FontCache;
import app.idnow.support.InsightsTracker;
import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.StringUtils;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class IDnowQesStartSignAdapter extends RecyclerView.Adapter {

    private final LayoutInflater layoutInflater;
    /**
     * Every clickable span created in makeLinkClickable calls this listener.
     */
    private final OnLinkClick onLinkClickListener;

    private Context context;
    /**
     * Replaced as a whole by setData; null yields zero rows.
     */
    private IDnowQesApprovalPhrase[] approvalPhrases;
    /**
     * The checkbox handler calls this without a null check, so it must be set before any checkbox
     * change fires.
     */
    private PhraseCheckboxListener phraseCheckboxListener;

    public IDnowQesStartSignAdapter(Context context, OnLinkClick listener) {
        this.context = context;
        this.onLinkClickListener = listener;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return approvalPhrases != null ? approvalPhrases.length : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PhraseViewHolder.
        PhraseViewHolder viewHolder = (PhraseViewHolder) holder;
        // Skips binding when the position lies beyond the current array.
        if (approvalPhrases != null && approvalPhrases.length > position) {
            IDnowQesApprovalPhrase phraseContainer = approvalPhrases[position];
            String phrase = phraseContainer.getPhrase();

            if (phrase.contains("{listOfDocNames}")) {
                // The inserted HTML is rendered by setTextViewHTML along with the phrase, so links
                // in the document list become clickable too.
                phrase = phrase.replace("{listOfDocNames}", IDnowDataStorageManager.getInstance().getDocumentsToSignAsHtmlText());
            }

            setTextViewHTML(viewHolder.phraseText, phrase);
            // A recycled or new holder shows the stored flag; setChecked runs only on a change.
            if (viewHolder.phraseCheckbox.isChecked() != phraseContainer.isChecked()) {
                viewHolder.phraseCheckbox.setChecked(phraseContainer.isChecked());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(LayoutIds.qesApprovalPhraseItem, parent, false);
        return new PhraseViewHolder(view);
    }

    public void setData(IDnowQesApprovalPhrase[] approvalPhrases) {
        this.approvalPhrases = approvalPhrases;
        // Redraws every row, since the new array can differ in length and content.
        notifyDataSetChanged();
    }

    public void setPhraseCheckboxListener(PhraseCheckboxListener phraseCheckboxListener) {
        this.phraseCheckboxListener = phraseCheckboxListener;
    }

    public void setTextViewHTML(TextView text, String html) {
        // An empty phrase leaves the previous text in place, which on a recycled row is another
        // phrase's text.
        if (!StringUtils.isEmpty(html)) {
            CharSequence sequence = Html.fromHtml(html);
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            // Collects every URLSpan across the whole rendered text.
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
            for (final URLSpan span : urls) {
                makeLinkClickable(strBuilder, span);
            }
            text.setText(strBuilder);
            // Without LinkMovementMethod, taps on the ClickableSpans would not be dispatched.
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // The clickable span reuses the URL span's start, end and flags so it covers exactly the
        // same range.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                onLinkClickListener.openLink(span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // Removing the URLSpan leaves the listener as the only handler for the tap.
        strBuilder.removeSpan(span);
    }

    public class PhraseViewHolder extends RecyclerView.ViewHolder {
        IDnowLottieCheckBox phraseCheckbox;
        TextView phraseText;

        public PhraseViewHolder(View itemView) {
            super(itemView);

            phraseCheckbox = itemView.findViewById(ViewIds.phraseCheckbox);
            // Set once when the holder is created; nothing here updates it when the checkbox state
            // changes.
            phraseCheckbox.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.checkbox.unchecked"));
            LottieAnimationHelper.loadAnimationFromKey(phraseCheckbox, "animation_checkbox.json", StringIds.animationCheckbox);
            phraseCheckbox.setOnCheckedChangeListener((v, checked) -> {
                // Can be RecyclerView.NO_POSITION (-1) while the row is unbound; the listener then
                // receives -1 and the log prefix becomes "Nth".
                int pos = getBindingAdapterPosition();
                phraseCheckboxListener.onPhraseCheckboxClicked(pos, checked);
                String prefix = getLogPrefix(pos);
                InsightsTracker.recordEvent2(prefix + " approval checkbox clicked");
            });
            // The checkbox is hidden only when both the storage flag and the customer config flag
            // are true.
            if (IDnowDataStorageManager.getInstance().isIDnowQtspFlow() && IDnowCustomerConfig.getInstance().isRemoveSigningApprovalPhrasesCheckboxes()) {
                phraseCheckbox.setVisibility(View.GONE);
            } else {
                phraseCheckbox.setVisibility(View.VISIBLE);
            }

            phraseText = itemView.findViewById(ViewIds.phraseText);
            Typeface typeface = FontCache.loadTypeface(context, "regular");
            if (typeface != null) {
                phraseText.setTypeface(typeface);
            }
            phraseText.setLinkTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
            Linkify.addLinks(phraseText, Linkify.WEB_URLS);
        }

        /**
         * Maps positions 0 to 9 to ordinal words, for example 2 to "Third"; any other value, such
         * as 10 or -1, gives "Nth".
         */
        private String getLogPrefix(int pos) {
            switch (pos) {
                case 0:
                    return "First";
                case 1:
                    return "Second";
                case 2:
                    return "Third";
                case 3:
                    return "Fourth";
                case 4:
                    return "Fifth";
                case 5:
                    return "Sixth";
                case 6:
                    return "Seventh";
                case 7:
                    return "Eighth";
                case 8:
                    return "Ninth";
                case 9:
                    return "Tenth";
            }
            return "Nth";
        }
    }

    /**
     * Interface for checkbox click listener
     */
    public interface PhraseCheckboxListener {
        /**
         * Receives the adapter position of the row and the checkbox's new state.
         */
        void onPhraseCheckboxClicked(int position, boolean isChecked);
    }

    public interface OnLinkClick {
        /**
         * Receives the URL of a tapped link in place of the system's default link handling.
         */
        void openLink(String url);
    }
}
