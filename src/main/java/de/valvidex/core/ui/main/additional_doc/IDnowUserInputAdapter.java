/*
 * Renders a list of UserInputFieldData as rows of two kinds: free-text rows with an EditText and
 * selection rows for dropdown fields that have options. The adapter edits the caller's list in
 * place. Text rows write their trimmed text into an item's text and code and pass the whole list
 * to the listener. Selection rows report a click to the listener, and the choice comes back
 * through updateCountry. selectedPosition and lastPosition track the highlighted row; when the
 * selection moves, the previous row is rebound to drop its highlight. The listener is used without
 * a null check, so setUserInputClickListener must be called before any user input or updateCountry
 * call.
 */
package de.valvidex.core.ui.main.additional_doc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.data.SelectionItem;
import de.valvidex.core.data.UserInputFieldData;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.ColorIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ViewIds;

import java.util.List;

public class IDnowUserInputAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater layoutInflater;
    private  List<UserInputFieldData> userInputFields;
    /**
     * -1 means no row is selected. lastPosition holds the previously highlighted row so it can be
     * rebound when the selection moves.
     */
    private int selectedPosition = -1;
    private int lastPosition = -1;

    private UserInputClickListener userInputClickListener;
    private final Context context;

    public IDnowUserInputAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }


    /**
     * Type 1 is a selection row, used only for a dropdown field with a non-empty option list; a
     * dropdown without options falls back to type 0, a free-text row.
     */
    @Override
    public int getItemViewType(int position) {
        if(!CollectionUtils.isEmpty(userInputFields) && isListSelection(position) ){
            return 1;
        }else {
            return 0;
        }
    }

    private boolean isListSelection(int position){
        return userInputFields.get(position).field.isDropdown() && !CollectionUtils.isEmpty(userInputFields.get(position).field.getOptions());
    }


    /**
     * When the selected text row is bound, it also takes focus, puts the cursor at the end and
     * shows the keyboard, so calling notifyItemChanged on the selected position is how focus moves
     * between rows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        UserInputFieldData userInputFieldData = userInputFields.get(position);
        if (viewHolder instanceof UserInputEditTextViewHolder) {
            UserInputEditTextViewHolder userInputEditTextViewHolder = (UserInputEditTextViewHolder) viewHolder;
            userInputEditTextViewHolder.title.setText(LocalizedStrings.get(userInputFieldData.field.getFieldLabel()));
            // setText fires this holder's TextWatcher, which writes the trimmed text back into the
            // item and calls onUserFillInputListener, so binding a text row also reports the list.
            userInputEditTextViewHolder.inputText.setText(userInputFieldData.text);
            userInputEditTextViewHolder.inputText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
            IDnowCommonUtils.applyFont(userInputEditTextViewHolder.title.getContext(), userInputEditTextViewHolder.title, "regular");
            IDnowCommonUtils.applyFont(userInputEditTextViewHolder.inputText.getContext(), userInputEditTextViewHolder.inputText, "regular");
            if (selectedPosition == position) {
                userInputEditTextViewHolder.title.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
                userInputEditTextViewHolder.baseLineInput.setBackgroundColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
                userInputEditTextViewHolder.inputText.requestFocus();
                userInputEditTextViewHolder.inputText.setSelection(userInputEditTextViewHolder.inputText.getText().length());
                IDnowCommonUtils.showKeyboard(context, userInputEditTextViewHolder.inputText);
            } else {
                userInputEditTextViewHolder.title.setTextColor(context.getResources().getColor(ColorIds.unselectedTitle));
                userInputEditTextViewHolder.baseLineInput.setBackgroundColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2));
            }
            // DONE for the last row or when the next row is a selection row, NEXT otherwise.
            // Example with rows [text, text, selection]: row 0 gets NEXT and row 1 gets DONE,
            // because the keyboard action cannot move into a selection row.
            if (position == getItemCount() - 1 || getItemViewType(position + 1) == 1) {
                userInputEditTextViewHolder.inputText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                userInputEditTextViewHolder.inputText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
        } else if (viewHolder instanceof UserInputTextViewHolder) {
            UserInputTextViewHolder userInputTextViewHolder = (UserInputTextViewHolder) viewHolder;
            userInputTextViewHolder.title.setText(LocalizedStrings.get(userInputFieldData.field.getFieldLabel()));
            userInputTextViewHolder.selectedText.setText(userInputFieldData.text);
            userInputTextViewHolder.selectedText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
            IDnowCommonUtils.applyFont(userInputTextViewHolder.title.getContext(), userInputTextViewHolder.title, "regular");
            IDnowCommonUtils.applyFont(userInputTextViewHolder.selectedText.getContext(), userInputTextViewHolder.selectedText, "regular");
            if (selectedPosition == position) {
                userInputTextViewHolder.title.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
                userInputTextViewHolder.baseLineInput.setBackgroundColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
            } else {
                userInputTextViewHolder.title.setTextColor(context.getResources().getColor(ColorIds.unselectedTitle));
                userInputTextViewHolder.baseLineInput.setBackgroundColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2));
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1 ) {
            return  new UserInputTextViewHolder(layoutInflater.inflate(LayoutIds.userInputTextItem, parent, false));
        }
        return new UserInputEditTextViewHolder(layoutInflater.inflate(LayoutIds.userInputEditItem, parent, false));
    }


    /**
     * Stores the given list itself, not a copy; later edits change the items of the caller's list.
     */
    public void setData(List<UserInputFieldData> userInputFields) {
        this.userInputFields = userInputFields;
        notifyDataSetChanged();
    }

    /**
     * Writes the chosen text and code into the item at selectionItem.position, rebinds that row
     * and reports the list. A null item is ignored, and the position must be inside the list.
     */
    public void updateCountry(SelectionItem selectionItem) {
        if (selectionItem != null) {
            selectionItem.toString();
            int posistion = selectionItem.position;
            userInputFields.get(posistion).text = selectionItem.text;
            userInputFields.get(posistion).code = selectionItem.code;
            notifyItemChanged(posistion);
            userInputClickListener.onUserFillInputListener(userInputFields);
        }
    }
    /**
     * A negative value means no row was highlighted before.
     */
    private void notifyChangedLastPosition(int lastPosition) {
        if (lastPosition >= 0) {
            this.notifyItemChanged(lastPosition);
        }
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(userInputFields);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setUserInputClickListener(UserInputClickListener userInputClickListener) {
        this.userInputClickListener = userInputClickListener;
    }

    public class UserInputTextViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView selectedText;
        public View baseLineInput;

        public UserInputTextViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.title);
            selectedText = itemView.findViewById(ViewIds.selectedText);
            baseLineInput = itemView.findViewById(ViewIds.baseLine);
            title.setTextColor(IDnowUserInputAdapter.this.context.getResources().getColor(ColorIds.unselectedTitle));
            selectedText.setTextColor(IDnowUserInputAdapter.this.context.getResources().getColor(ColorIds.selectedText));

            // Records the new selection and rebinds the old row to clear its highlight. It hides
            // the keyboard because this row has no text input, passes the position and the
            // displayed label to the listener, then rebinds this row to highlight it.
            itemView.setOnClickListener(v -> {
                selectedPosition = getAdapterPosition();
                notifyChangedLastPosition(lastPosition);
                IDnowCommonUtils.hideKeyboard(context, itemView);
                userInputClickListener.onUserInputFieldClickListener(selectedPosition, title.getText().toString());
                notifyItemChanged(selectedPosition);
                lastPosition = selectedPosition;
            });
            IDnowCommonUtils.applyFont( IDnowUserInputAdapter.this.context, title, "regular");
            IDnowCommonUtils.applyFont(IDnowUserInputAdapter.this.context, selectedText, "regular");
        }
    }

    public class UserInputEditTextViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public EditText inputText;
        public View baseLineInput;

        @SuppressLint("ClickableViewAccessibility")
        public UserInputEditTextViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.title);
            inputText = itemView.findViewById(ViewIds.inputText);
            baseLineInput = itemView.findViewById(ViewIds.baseLine);
            IDnowCommonUtils.applyFont(IDnowUserInputAdapter.this.context, inputText, "regular");
            title.setTextColor(IDnowUserInputAdapter.this.context.getResources().getColor(ColorIds.unselectedTitle));
            inputText.setTextColor(IDnowUserInputAdapter.this.context.getResources().getColor(ColorIds.inputText));
            inputText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the whole field, trimmed, rather than the changed span; text and code
                    // both get the same value. NO_POSITION skips the update while the holder is
                    // not tied to an adapter position.
                    String text = inputText.getText().toString().trim();
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        userInputFields.get(position).text = text;
                        userInputFields.get(position).code = text;
                        userInputClickListener.onUserFillInputListener(userInputFields);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {


                }
            });
            // On ACTION_UP the row highlights itself directly through its own views instead of
            // being rebound, and rebinds only the previous row when it differs. Returning false
            // lets the EditText still handle the touch, placing the cursor and taking focus.
            inputText.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        inputText.requestFocus();
                        IDnowCommonUtils.showKeyboard(context, inputText);
                        selectedPosition = getAdapterPosition();
                        if (selectedPosition != lastPosition) {
                            notifyChangedLastPosition(lastPosition);
                        }
                        title.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
                        baseLineInput.setBackgroundColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
                        lastPosition = selectedPosition;
                        break;
                }
                return false;
            });
            // NEXT is set during binding only when the next row exists and is a text row, so
            // position + 1 is a text row. Rebinding it moves the focus and the keyboard there
            // through onBindViewHolder. Returning false lets the default editor-action handling
            // run too.
            inputText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    selectedPosition = getAdapterPosition() +1;
                    notifyChangedLastPosition(lastPosition);
                    notifyItemChanged(selectedPosition);
                    lastPosition = selectedPosition;
                }
                return false;
            });


            // A tap on the row outside the EditText does the same as a touch on the field, except
            // that this row is highlighted by rebinding it.
            itemView.setOnClickListener(v -> {
                inputText.requestFocus();
                IDnowCommonUtils.showKeyboard(context, inputText);
                selectedPosition = getAdapterPosition();
                notifyChangedLastPosition(lastPosition);
                notifyItemChanged(selectedPosition);
                lastPosition = selectedPosition;
            });
            IDnowCommonUtils.applyFont(IDnowUserInputAdapter.this.context, title, "regular");

        }
    }

    /**
     * The click method is called only by selection rows. The fill method receives the full list
     * after every text change, every updateCountry call, and every bind of a text row.
     */
    public interface UserInputClickListener {
        void onUserInputFieldClickListener(int position, String userInputName);

        void onUserFillInputListener(List<UserInputFieldData> userInputFields);
    }

}
