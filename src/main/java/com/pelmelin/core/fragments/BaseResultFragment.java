/*
 * Base for result screens that fill the tlContent table with titled sections, label/value rows,
 * free text, images and dividers. initViews must run first to bind and empty tlContent, and
 * onDestroyView sets it back to null, after which addH2Section, addSectionIfHasContent and
 * addNoDocumentInformationSectionIfEmpty return without attaching anything. A section comes from
 * getH2Section and is either attached at once by addH2Section or filled while detached and
 * attached by addSectionIfHasContent only if rows were added. Colours come from the inherited
 * resourcesConfiguration, masking from configuration and field-image display from
 * mrzConfiguration.
 */
package com.pelmelin.core.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.res.h;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.pelmelin.core.R;
import com.pelmelin.core.configuration.MRZConfiguration;

@Keep
public abstract class BaseResultFragment extends BaseFragment {

    /**
     * Root table that holds every section; null outside the window between initViews and
     * onDestroyView.
     */
    protected TableLayout tlContent;

    @Override
    protected void initViews(View rootView, int layoutId) {
        super.initViews(rootView, layoutId);

        tlContent = rootView.findViewById(R.id.tlContent);
        // Starts each build from an empty table, which addNoDocumentInformationSectionIfEmpty
        // relies on when it checks for zero children.
        tlContent.removeAllViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the reference turns the section-level helpers into no-ops once the view is
        // gone.
        tlContent = null;
    }

    /**
     * Attaches the titled section right away, whether or not rows are added later; returns null if
     * the view or configuration is missing.
     */
    protected TableLayout addH2Section(int titleResourceId) {
        if (tlContent == null)
            return null;

        TableLayout tlSection = null;

        if ((tlSection = getH2Section(titleResourceId)) != null)
            tlContent.addView(tlSection);

        return tlSection;
    }

    /**
     * Inflates the header layout with tlContent only as the layout-params parent, without
     * attaching it, so the caller decides where it goes; returns null without a context or
     * resourcesConfiguration.
     */
    protected TableLayout getH2Section(int titleResourceId) {
        Context context = getContext();

        if ((context == null) || (resourcesConfiguration == null))
            return null;

        TableLayout tlSection =
                (TableLayout) LayoutInflater.from(context).inflate(R.layout.readid_view_result_h2, tlContent, false);
        TextView tvTitle = tlSection.findViewById(R.id.tvTitle);

        tvTitle.setTextColor(resourcesConfiguration.getH2TextColor(context));
        tvTitle.setText(titleResourceId);

        return tlSection;
    }

    protected void addSectionIfHasContent(TableLayout tlSection) {
        if ((tlContent == null) || (tlSection == null))
            return;

        // A section is kept only with more than one child, so a section whose only child is its
        // header is dropped.
        if (tlSection.getChildCount() > 1)
            tlContent.addView(tlSection);
    }

    /**
     * Must be called after all other sections are added, because it only acts while tlContent is
     * still completely empty.
     */
    protected void addNoDocumentInformationSectionIfEmpty(int noDocInfoTitleResId, int noDocInfoValueResId) {
        if ((tlContent == null) || (tlContent.getChildCount() != 0))
            return;

        TableLayout tlSection = getH2Section(noDocInfoTitleResId);

        // Uses the free-text overload with a top margin and without single-line fitting; that
        // overload masks the text whenever masking is enabled.
        addText(tlSection, getString(noDocInfoValueResId), true, false);
        addSectionIfHasContent(tlSection);
    }

    protected <T> String join(Iterable<T> data) {
        // Returns null for a null or empty iterable so the row helpers, which skip empty values,
        // add nothing; otherwise gives e.g. "A, B, C".
        if ((data != null) && (data.iterator().hasNext()))
            return TextUtils.join(", ", data);

        return null;
    }

    /**
     * The result always equals the warning argument, so it can be used directly in an expression;
     * colouring happens only when warning is true and context, view and resourcesConfiguration
     * exist.
     */
    protected boolean setWarning(View view, boolean warning) {
        Context context = getContext();

        if (!warning || (context == null) || (view == null) || (resourcesConfiguration == null))
            return warning;

        View tvLabel;
        View tvValue;
        View tvValue2 = null;

        if (view instanceof TextView) {
            tvLabel = null;
            tvValue = view;
        } else {
            tvLabel = view.findViewById(R.id.tvTitle);
            tvValue = view.findViewById(R.id.tvValue);
            tvValue2 = view.findViewById(R.id.tvValue2);
        }

        // When the row has a title view only that view is coloured; otherwise both value views are
        // coloured.
        if (tvLabel instanceof TextView) {
            ((TextView) tvLabel).setTextColor(resourcesConfiguration.getErrorColor(context));
        } else {
            if (tvValue instanceof TextView)
                ((TextView) tvValue).setTextColor(resourcesConfiguration.getErrorColor(context));

            if (tvValue2 instanceof TextView)
                ((TextView) tvValue2).setTextColor(resourcesConfiguration.getErrorColor(context));
        }

        return true;
    }

    protected ImageView addImage(TableLayout tlSection, Bitmap image, String transitionName, String title, Class<? extends Fragment> backTo) {
        return addImage(tlSection, image, 0, 0, transitionName, title, backTo);
    }

    /**
     * Sizes are in pixels and rounded; a dimension that rounds to 0 becomes WRAP_CONTENT, e.g.
     * width 120.4 and height 0 give 120 by WRAP_CONTENT, and if both round to 0 the inflated
     * layout's sizes stay unchanged.
     */
    protected ImageView addImage(TableLayout tlSection, final Bitmap image, float width, float height, String transitionName, final String title, final Class<? extends Fragment> backTo) {
        Context context = getContext();

        if ((context == null) || (tlSection == null) || (image == null))
            return null;

        final ImageView ivImage =
                (ImageView) LayoutInflater.from(context).inflate(R.layout.readid_view_result_image, tlSection, false);

        ivImage.setImageBitmap(image);

        int widthInt = Math.round(width);
        int heightInt = Math.round(height);

        if ((widthInt != 0) || (heightInt != 0)) {
            ViewGroup.LayoutParams params = ivImage.getLayoutParams();

            params.width = widthInt == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : widthInt;
            params.height = heightInt == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : heightInt;

            ivImage.setLayoutParams(params);
        }

        // Only images with a transition name are clickable; the click passes the same bitmap and
        // this view to ImageFragment.show with the title and the fragment to return to.
        if (transitionName != null) {
            ivImage.setTransitionName(transitionName);

            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageFragment.show(getActivity(), image, ivImage, title, backTo);
                }
            });
        }

        tlSection.addView(ivImage);

        return ivImage;
    }

    /**
     * Plain row: no masking, with a divider above it.
     */
    protected ViewGroup addText(TableLayout tlSection, int labelId, String value) {
        return addText(tlSection, labelId, value, false, true);
    }

    protected ViewGroup addText(TableLayout tlSection, String label, String value, boolean addDivider) {
        return addText(tlSection, label, null, value, null, false, false, null, addDivider);
    }

    /**
     * The masking flag also decides whether a divider is added.
     */
    protected ViewGroup addText(TableLayout tlSection, int labelId, String value, boolean maskValue) {
        return addText(tlSection, labelId, value, maskValue, maskValue);
    }

    protected ViewGroup addText(TableLayout tlSection, int labelId, String value, boolean maskValue, boolean addDivider) {
        if (getContext() == null)
            return null;

        return addText(tlSection, getString(labelId), null, value, null, maskValue, false, null, addDivider);
    }

    protected ViewGroup addText(TableLayout tlSection, int labelId, String value, String value2) {
        if (getContext() == null)
            return null;

        return addText(tlSection, getString(labelId), null, value, value2, false, false, null, true);
    }

    /**
     * Returns null and adds nothing, divider included, when the value is null or empty or any
     * required object is missing.
     */
    protected ViewGroup addText(TableLayout tlSection, String label, String label2, String value, String value2, boolean maskValue, boolean ocrFontValue, Bitmap image, boolean addDivider) {
        Context context = getContext();

        if ((context == null) || (configuration == null) || (resourcesConfiguration == null) || (tlSection == null) || TextUtils.isEmpty(value))
            return null;

        // Masking replaces each character, e.g. "AB12" becomes "****", so the row keeps the
        // value's length.
        if ((value != null) && maskValue && configuration.isMaskPersonalDataEnabled())
            value = value.replaceAll(".", "*");

        ViewGroup vgText =
                (ViewGroup) LayoutInflater.from(context).inflate(R.layout.readid_view_result_label_text, tlSection, false);

        TextView tvLabel = vgText.findViewById(R.id.tvLabel);
        TextView tvValue = vgText.findViewById(R.id.tvValue);

        tvLabel.setText(label);
        tvLabel.setTextColor(resourcesConfiguration.getTextColor(context));
        tvValue.setText(value);

        if (ocrFontValue)
            tvValue.setTypeface(h.g(context, R.font.readid_ocr_b));

        tvValue.setTextColor(resourcesConfiguration.getTextColor(context));

        TextView tvValue2 = vgText.findViewById(R.id.tvValue2);

        if (!TextUtils.isEmpty(value2)) {
            tvValue2.setText(value2);
            tvValue2.setTextColor(resourcesConfiguration.getTextColor(context));
            tvValue2.setVisibility(View.VISIBLE);
        } else {
            tvValue2.setVisibility(View.GONE);
        }

        TextView tvLabel2 = vgText.findViewById(R.id.tvLabel2);
        ImageView ivImage = vgText.findViewById(R.id.ivImage);
        MRZConfiguration mrzConfiguration = this.mrzConfiguration;

        // The field image and its second label appear only when MRZ field images are enabled, an
        // image is given and the value is not being masked.
        if ((mrzConfiguration == null) || !mrzConfiguration.isShowMRZFieldImagesEnabled() || (maskValue && configuration.isMaskPersonalDataEnabled()) || (image == null)) {
            tvLabel2.setVisibility(View.GONE);
            ivImage.setVisibility(View.GONE);
        } else {
            tvLabel2.setText(label2);
            tvLabel2.setTextColor(resourcesConfiguration.getH2TextColor(context));
            tvLabel2.setVisibility(View.VISIBLE);
            ivImage.setImageBitmap(image);
            ivImage.setVisibility(View.VISIBLE);
        }

        // The divider goes in before the row, so it separates this row from whatever came earlier
        // in the section.
        if (addDivider)
            addDivider(tlSection);

        tlSection.addView(vgText);

        return vgText;
    }

    /**
     * Defaults to single-line mode.
     */
    protected TextView addText(TableLayout tlSection, String text, boolean hasMarginTop) {
        return addText(tlSection, text, hasMarginTop, true);
    }

    protected TextView addText(TableLayout tlSection, String text, boolean hasMarginTop, boolean singleLine) {
        Context context = getContext();

        if ((context == null) || (configuration == null) || (resourcesConfiguration == null) || (tlSection == null) ||
                TextUtils.isEmpty(text))
            return null;

        // Unlike the label/value rows there is no per-call flag: free text is masked whenever
        // masking is enabled.
        if ((text != null) && configuration.isMaskPersonalDataEnabled())
            text = text.replaceAll(".", "*");

        TextView tvText =
                (TextView) LayoutInflater.from(context).inflate(R.layout.readid_view_result_text, tlSection, false);

        tvText.setText(text);

        if (singleLine) {
            tvText.setLines(1);
            tvText.setTypeface(h.g(context, R.font.readid_ocr_b));

            // The available width is the screen width minus the margin on both sides, e.g. 1080 px
            // and a 48 px margin give 984 px.
            setFittingTextSize(tvText, getResources().getDisplayMetrics().widthPixels
                    - getResources().getDimension(R.dimen.readid_margin) * 2.0f);
        }

        tvText.setTextColor(resourcesConfiguration.getTextColor(context));

        if (!hasMarginTop) {
            // The params exist because the view was inflated against tlSection; the change is
            // picked up when addView runs below.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvText.getLayoutParams();

            params.topMargin = 0;
        }

        tlSection.addView(tvText);

        return tvText;
    }

    private void addDivider(TableLayout tlSection) {
        Context context = getContext();

        if ((context == null) || (tlSection == null))
            return;

        View vDivider =
                LayoutInflater.from(context).inflate(R.layout.readid_view_result_divider, tlSection, false);

        tlSection.addView(vDivider);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return androidx.lifecycle.h.a(this);
    }
}
