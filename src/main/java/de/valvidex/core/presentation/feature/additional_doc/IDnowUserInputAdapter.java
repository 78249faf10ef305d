/*
 * Shows a list of form fields in a RecyclerView, using an editable text row for free-text fields
 * and a tap-to-choose row for dropdown fields that have options. Both row types share
 * selectedPosition and lastPosition. A tap or a keyboard Next records the new index and rebinds
 * both the old and the new row, so only the selected row is drawn in the primary colour. Typed
 * text is written straight into the field list and the listener is told after every change; values
 * picked for dropdown rows come back through updateCountry. The listener is called without a null
 * check, so setUserInputClickListener must run before the user types or taps, and setData before
 * rows are bound.
 */
package de.valvidex.core.presentation.feature.additional_doc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.data.model.IDnowDataOption;
import de.valvidex.core.data.model.IDnowUserInputFieldData;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.util.IDnowCommonUtils;

import java.util.List;

import app.idnow.support.FontCache;
import app.idnow.support.StringUtils;

import app.res.ColorIds;
import app.res.ViewIds;
import app.res.LayoutIds;

public class IDnowUserInputAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final LayoutInflater layoutInflater;
    /**
     * setData stores the caller's list itself, so text and picks written here are seen by whoever
     * passed the list in.
     */
    private List<IDnowUserInputFieldData> userInputFields;
    /**
     * Index of the highlighted row, or NO_POSITION (-1) when none; every bind compares its
     * position to this value.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Row that was highlighted before the current one, kept so it can be rebound to default
     * colours when the selection moves; NO_POSITION until the first selection.
     */
    private int lastPosition = RecyclerView.NO_POSITION;

    private UserInputClickListener userInputClickListener;


    /**
     * onUserFillInputListener receives the whole list after each change;
     * onUserInputFieldClickListener receives a dropdown row's index and its shown title.
     */
    public interface UserInputClickListener {
        void onUserFillInputListener(List<IDnowUserInputFieldData> userInputFields);

        void onUserInputFieldClickListener(int position, String title);
    }

    /**
     * Holder for free-text rows; listeners are wired once per holder and read the row index at
     * event time with getAdapterPosition, because the holder is reused for other positions.
     */
    public class UserInputEditTextViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        EditText inputText;
        View baseLineInput;

        @SuppressLint("ClickableViewAccessibility")
        public UserInputEditTextViewHolder(@NonNull View itemView) {
            super(itemView);
            UserInputEditTextViewHolder holder = this;
            title = itemView.findViewById(ViewIds.inputTitle);
            inputText = itemView.findViewById(ViewIds.inputEditText);
            baseLineInput = itemView.findViewById(ViewIds.inputBaseline);
            Typeface inputTypeface = FontCache.loadTypeface(context, "regular");
            if (inputTypeface != null) {
                inputText.setTypeface(inputTypeface);
            }

            title.setTextColor(context.getResources().getColor(ColorIds.inputTitleDefault));
            inputText.setTextColor(context.getResources().getColor(ColorIds.inputText));

            // Also fires when onBindViewHolder calls setText with the stored input, which writes
            // the same trimmed value back and notifies the listener again.
            inputText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Trimmed text is stored as both shown input and submitted value, so for
                    // free-text fields the two stay equal.
                    String inputText = holder.inputText.getText()
                            .toString()
                            .trim();
                    int position = holder.getAdapterPosition();
                    // NO_POSITION while the row is being removed or the data reset; skipping it
                    // avoids get(-1).
                    if (position != RecyclerView.NO_POSITION) {
                        userInputFields.get(position)
                                .setUserInput(inputText);
                        userInputFields.get(position)
                                .setUserValue(inputText);
                        userInputClickListener.onUserFillInputListener(userInputFields);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // On finger lift over a row that is not yet selected, focuses it, opens the keyboard
            // and moves the highlight; returning false keeps the EditText's own touch handling
            // such as cursor placement.
            inputText.setOnTouchListener((v, event) -> {
                if (MotionEvent.ACTION_UP == (event.getAction())
                        && holder.getAdapterPosition() != selectedPosition) {
                    holder.inputText.requestFocus();
                    IDnowCommonUtils.showKeyboard(context, holder.inputText);
                    selectedPosition = holder.getAdapterPosition();
                    // The old row must be rebound before lastPosition is overwritten, or it would
                    // keep the highlight.
                    notifyChangedLastPosition(lastPosition);
                    notifyItemChanged(selectedPosition);
                    lastPosition = selectedPosition;
                }
                return false;
            });

            // Keyboard Next selects the following row, whose bind then requests focus and shows
            // the keyboard; e.g. Next in row 2 selects 3 and rebinds 2 and 3. Bind only sets Next
            // when row+1 is an edit row, so the target is never a dropdown.
            inputText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    selectedPosition = holder.getAdapterPosition() + 1;
                    notifyChangedLastPosition(lastPosition);
                    notifyItemChanged(selectedPosition);
                    lastPosition = selectedPosition;
                }
                return false;
            });
            // A tap elsewhere on the row does the same as the touch path, but also when the row is
            // already selected.
            itemView.setOnClickListener(v -> {
                holder.inputText.requestFocus();
                IDnowCommonUtils.showKeyboard(context, holder.inputText);
                selectedPosition = holder.getAdapterPosition();
                notifyChangedLastPosition(lastPosition);
                notifyItemChanged(selectedPosition);
                lastPosition = selectedPosition;
            });
            Typeface titleTypeface = FontCache.loadTypeface(context, "regular");
            if (titleTypeface != null) {
                title.setTypeface(titleTypeface);
            }
        }
    }

    /**
     * Holder for dropdown rows: shows the chosen label, cannot be typed into, and hands taps to
     * the listener so an option picker can be opened.
     */
    public class UserInputTextViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView selectedText;
        View baseLineInput;

        public UserInputTextViewHolder(@NonNull View itemView) {
            super(itemView);
            UserInputTextViewHolder holder = this;
            title = itemView.findViewById(ViewIds.inputTitle);
            selectedText = itemView.findViewById(ViewIds.inputSelectedText);
            baseLineInput = itemView.findViewById(ViewIds.inputBaseline);
            title.setTextColor(context.getResources().getColor(ColorIds.inputTitleDefault));
            selectedText.setTextColor(context.getResources().getColor(ColorIds.selectedText));

            // The picked option comes back later through updateCountry with this same position.
            itemView.setOnClickListener(v -> {
                selectedPosition = holder.getAdapterPosition();
                notifyChangedLastPosition(lastPosition);
                IDnowCommonUtils.hideKeyboard(context, v);
                userInputClickListener.onUserInputFieldClickListener(selectedPosition, holder.title.getText().toString());
                notifyItemChanged(selectedPosition);
                lastPosition = selectedPosition;
            });
            Typeface titleTypeface = FontCache.loadTypeface(context, "regular");
            if (titleTypeface != null) {
                title.setTypeface(titleTypeface);
            }
            Typeface selectedTypeface = FontCache.loadTypeface(context, "regular");
            if (selectedTypeface != null) {
                selectedText.setTypeface(selectedTypeface);
            }
        }

    }

    public IDnowUserInputAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * True only for fields flagged as dropdown that also have at least one option; a dropdown with
     * no options gets a free-text row.
     */
    private boolean isListSelection(int postition) {
        return userInputFields.get(postition).getUserInputField().isDropdown() &&
                !StringUtils.isEmptyList(userInputFields.get(postition).getUserInputField().getOptions());
    }

    /**
     * Skips NO_POSITION (-1), so the very first selection does not notify a row that does not
     * exist.
     */
    private void notifyChangedLastPosition(int lastPosition) {
        if (lastPosition >= 0) {
            notifyItemChanged(lastPosition);
        }
    }

    @Override
    public int getItemCount() {
        // A list that is empty or not yet set gives no rows.
        if (StringUtils.isEmptyList(userInputFields)) {
            return 0;
        } else {
            return userInputFields.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!StringUtils.isEmptyList(userInputFields) && isListSelection(position)) {
            return 1;
        }
        return 0;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Text, colours and fonts are reset on every bind because holders are reused for other
        // fields.
        IDnowUserInputFieldData userInputFieldData = userInputFields.get(position);
        if (holder instanceof UserInputEditTextViewHolder) {
            ((UserInputEditTextViewHolder) holder).title.setText(IDnowTextData.getTextFromKey(userInputFieldData.getUserInputField().getFieldLabel()));
            ((UserInputEditTextViewHolder) holder).inputText.setText(userInputFieldData.getUserInput());
            ((UserInputEditTextViewHolder) holder).inputText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
            Typeface titleTypeface = FontCache.loadTypeface(((UserInputEditTextViewHolder) holder).title.getContext(), "regular");
            if (titleTypeface != null) {
                ((UserInputEditTextViewHolder) holder).title.setTypeface(titleTypeface);
            }
            Typeface inputTypeface = FontCache.loadTypeface(((UserInputEditTextViewHolder) holder).inputText.getContext(), "regular");
            if (inputTypeface != null) {
                ((UserInputEditTextViewHolder) holder).inputText.setTypeface(inputTypeface);
            }
            // The selected edit row gets primary colours, focus, a cursor at the end and the
            // keyboard, so after notifyItemChanged the keyboard follows the selection.
            if (selectedPosition == position) {
                ((UserInputEditTextViewHolder) holder).title.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
                ((UserInputEditTextViewHolder) holder).baseLineInput.setBackgroundColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
                ((UserInputEditTextViewHolder) holder).inputText.requestFocus();
                ((UserInputEditTextViewHolder) holder).inputText.setSelection(((UserInputEditTextViewHolder) holder).inputText.getText().length());
                IDnowCommonUtils.showKeyboard(context, ((UserInputEditTextViewHolder) holder).inputText);
            } else {
                ((UserInputEditTextViewHolder) holder).title.setTextColor(context.getResources().getColor(ColorIds.inputTitleDefault));
                ((UserInputEditTextViewHolder) holder).baseLineInput.setBackgroundColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2));
            }
            // DONE on the last row or before a dropdown row, NEXT otherwise; e.g. rows [text,
            // text, dropdown] give row 0 NEXT and row 1 DONE. Short-circuit evaluation keeps
            // getItemViewType from reading past the last row.
            if (position == getItemCount() - 1 || getItemViewType(position + 1) == 1) {
                ((UserInputEditTextViewHolder) holder).inputText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                ((UserInputEditTextViewHolder) holder).inputText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }

        } else if (holder instanceof UserInputTextViewHolder) {
            ((UserInputTextViewHolder) holder).title.setText(IDnowTextData.getTextFromKey(userInputFieldData.getUserInputField().getFieldLabel()));
            ((UserInputTextViewHolder) holder).selectedText.setText(userInputFieldData.getUserInput());
            ((UserInputTextViewHolder) holder).selectedText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
            Typeface titleTypeface = FontCache.loadTypeface(((UserInputTextViewHolder) holder).title.getContext(), "regular");
            if (titleTypeface != null) {
                ((UserInputTextViewHolder) holder).title.setTypeface(titleTypeface);
            }
            Typeface selectedTypeface = FontCache.loadTypeface(((UserInputTextViewHolder) holder).selectedText.getContext(), "regular");
            if (selectedTypeface != null) {
                ((UserInputTextViewHolder) holder).selectedText.setTypeface(selectedTypeface);
            }
            // Dropdown rows are only recoloured; they never take focus or open the keyboard.
            if (selectedPosition == position) {
                ((UserInputTextViewHolder) holder).title.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
                ((UserInputTextViewHolder) holder).baseLineInput.setBackgroundColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
            } else {
                ((UserInputTextViewHolder) holder).title.setTextColor(context.getResources().getColor(ColorIds.inputTitleDefault));
                ((UserInputTextViewHolder) holder).baseLineInput.setBackgroundColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // 1 comes from getItemViewType for dropdown fields with options.
        if (viewType == 1) {
            view = layoutInflater.inflate(LayoutIds.userInputSelectionItem, parent, false);
            viewHolder = new UserInputTextViewHolder(view);
        } else {
            view = layoutInflater.inflate(LayoutIds.userInputEditItem, parent, false);
            viewHolder = new UserInputEditTextViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Rebinds every row; selectedPosition and lastPosition are kept as they are.
     */
    public void setData(List<IDnowUserInputFieldData> userInputFields) {
        this.userInputFields = userInputFields;
        notifyDataSetChanged();
    }

    public void setUserInputClickListener(UserInputClickListener userInputClickListener) {
        this.userInputClickListener = userInputClickListener;
    }

    /**
     * Applies an option picked for a dropdown row: the row index comes from the option itself, its
     * label is stored as shown input and its value as submitted value, then the row is rebound and
     * the listener told. A null option is ignored.
     */
    public void updateCountry(IDnowDataOption userSelectedInput) {
        if (userSelectedInput != null) {
            userSelectedInput.toString();
            int position = userSelectedInput.getPosition();
            userInputFields.get(position).setUserInput(userSelectedInput.getLabel());
            userInputFields.get(position).setUserValue(userSelectedInput.getValue());
            notifyItemChanged(position);
            userInputClickListener.onUserFillInputListener(userInputFields);
        }
    }
}
