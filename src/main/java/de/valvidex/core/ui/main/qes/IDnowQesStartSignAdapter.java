/*
 * Fills a RecyclerView with approval phrases, one row per array entry, each showing the phrase as
 * HTML beside a checkbox. setData swaps the array and redraws all rows, and binding renders the
 * phrase and syncs the checkbox to the phrase's stored flag. Links in the HTML are rewritten into
 * spans that pass their URL to OnLinkClick. Checkbox changes are reported by row position to
 * PhraseCheckboxListener and to analytics. setPhraseCheckboxListener must be called before any
 * checkbox can change, because the change handler calls the listener without a null check.
 */
package de.valvidex.core.ui.main.qes;

import android.content.Context;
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

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.data.rest.IDnowQesApprovalPhrase;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.ViewIds;

public class IDnowQesStartSignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater layoutInflater;
    /**
     * Held as given; null yields zero rows.
     */
    private IDnowQesApprovalPhrase[] approvalPhrases;
    private PhraseCheckboxListener phraseCheckboxListener;
    private final OnLinkClick onLinkClickListener;
    private Context context;

    public interface OnLinkClick {
        void openLink(String url);
    }

    public IDnowQesStartSignAdapter(Context context, OnLinkClick onLinkClickListener) {
        this.context = context;
        this.onLinkClickListener = onLinkClickListener;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.layoutInflater.inflate(LayoutIds.approvalPhraseItem, parent, false);
        return new PhraseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhraseViewHolder phraseViewHolder = (PhraseViewHolder) holder;

        // Skips binding when the position is past the end of the array, leaving the holder's old
        // contents in place.
        if (approvalPhrases != null && approvalPhrases.length > position) {
            IDnowQesApprovalPhrase phrase = approvalPhrases[position];
            setTextViewHTML(phraseViewHolder.phraseText, phrase.getPhrase());
            // A recycled or new holder shows the stored flag; setChecked runs only on a change.
            if (phraseViewHolder.phraseCheckbox.isChecked() != phrase.isChecked()) {
                phraseViewHolder.phraseCheckbox.setChecked(phrase.isChecked());
            }
        }
    }

    @Override
    public int getItemCount() {
        return approvalPhrases != null ? approvalPhrases.length : 0;
    }

    public void setData(IDnowQesApprovalPhrase[] approvalPhrases) {
        this.approvalPhrases = approvalPhrases;
        // Redraws every row because the whole array may differ.
        notifyDataSetChanged();
    }

    public void setTextViewHTML(TextView text, String html) {
        // Null or empty html sets nothing, so the view keeps its previous text.
        if (!CollectionUtils.isNullOrEmpty(html)) {
            CharSequence sequence = Html.fromHtml(html);
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            // Collects every URLSpan that Html.fromHtml created across the full text.
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
            for (URLSpan span : urls) {
                makeLinkClickable(strBuilder, span);
            }
            text.setText(strBuilder);
            // LinkMovementMethod passes taps on the text to the clickable spans; without it the
            // links would not react.
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same start, end and flags, so a tap sends
     * the span's URL to onLinkClickListener; removing the URLSpan leaves the new span as the only
     * link handler for that range.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                onLinkClickListener.openLink(span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    public class PhraseViewHolder extends RecyclerView.ViewHolder {
        public IDnowLottieCheckBox phraseCheckbox;
        public TextView phraseText;

        public PhraseViewHolder(View view) {
            super(view);

            this.phraseCheckbox = view.findViewById(ViewIds.approvalPhraseCheckbox);
            // The unchecked label is set once, when the holder is created.
            this.phraseCheckbox.setContentDescription(LocalizedStrings.getString("idnow.platform.label.checkbox.unchecked"));
            LottieHelper.loadCheckBoxAnimation(this.phraseCheckbox, "animation_checkbox.json", RawIds.animationCheckbox);
            phraseCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // This can be RecyclerView.NO_POSITION (-1) when the holder is not bound; that
                // value is passed on to the listener and logged as "Nth".
                int position = getBindingAdapterPosition();

                phraseCheckboxListener.onPhraseCheckboxClicked(position, isChecked);
                AnalyticsTracker.logEvent(getLogPrefix(position) + " approval checkbox clicked");

            });

            this.phraseText = view.findViewById(ViewIds.approvalPhraseText);
            IDnowCommonUtils.setFont(context, this.phraseText, "regular");
            this.phraseText.setLinkTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
            // Linkify runs on the text the layout holds at creation; bound phrases come in later
            // through setTextViewHTML.
            Linkify.addLinks(this.phraseText, Linkify.WEB_URLS);
        }

        /**
         * Maps positions 0 to 9 to ordinal words for analytics, so position 3 gives "Fourth
         * approval checkbox clicked"; any other value, including -1, gives "Nth".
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
                default:
                    return "Nth";
            }
        }
    }

    /**
     * Replaces the listener for all rows, including holders that already exist, because they read
     * the field only when a change happens.
     */
    public void setPhraseCheckboxListener(PhraseCheckboxListener phraseCheckboxListener) {
        this.phraseCheckboxListener = phraseCheckboxListener;
    }

    public interface PhraseCheckboxListener {
        void onPhraseCheckboxClicked(int position, boolean checked);
    }
}
