/*
 * Stand-in for the chips library's ChipsInputLayout (com.tylersuehr.chips), which no registry here
 * serves: a text field where a typed tag becomes a chip on the keyboard's done or enter, and a row
 * that shows the chips.
 */
package com.tylersuehr.chips;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ChipsInputLayout extends LinearLayout {
    private final List<Chip> selectedChips = new ArrayList<>();
    private final TextView chipsView;
    private final EditText input;
    private ChipValidator chipValidator;

    /**
     * Passes attrs only to LinearLayout and reads none of the library's own attributes, unlike the
     * library, which styles its field and chips from them.
     */
    public ChipsInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        chipsView = new TextView(context);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setHint("Tags");
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (input.length() == 0) {
                    return false;
                }
                selectedChips.add(new Chip(input.getText().toString()));
                input.setText("");
                showChips();
                return true;
            }
        });
        addView(chipsView);
        addView(input);
    }

    public List<Chip> getSelectedChips() {
        return selectedChips;
    }

    /**
     * True only when the validator set by setChipValidator accepts every chip.
     */
    public boolean validateSelectedChips() {
        for (Chip chip : selectedChips) {
            if (chipValidator != null && !chipValidator.validate(chip)) {
                return false;
            }
        }
        return true;
    }

    public void clearSelectedChips() {
        selectedChips.clear();
        showChips();
    }

    public void setChipValidator(ChipValidator chipValidator) {
        this.chipValidator = chipValidator;
    }

    public void setInputHintTextColor(ColorStateList colors) {
        input.setHintTextColor(colors);
    }

    public void setInputTextColor(ColorStateList colors) {
        input.setTextColor(colors);
    }

    /**
     * Shows the chips as bracketed titles in one TextView, where the library draws a view for each
     * chip.
     */
    private void showChips() {
        List<String> titles = new ArrayList<>();
        for (Chip chip : selectedChips) {
            titles.add("[" + chip.getTitle() + "]");
        }
        chipsView.setText(TextUtils.join(" ", titles));
    }

    public interface ChipValidator {
        boolean validate(Chip chip);
    }
}
