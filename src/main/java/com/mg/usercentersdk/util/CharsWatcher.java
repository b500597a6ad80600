/*
 * Strips every whitespace character from an EditText as the user types, acting as a TextWatcher
 * that the caller must register on that same field.
 */
package com.mg.usercentersdk.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps whitespace out of the field it watches.
 */
public class CharsWatcher implements TextWatcher {

    private final EditText editText;

    public CharsWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String stripped = text.replaceAll("\\s", "");
        if (!stripped.equals(text)) {
            // Calling setText fires this watcher again, but on that pass the stripped text equals
            // itself, so it stops there, e.g. "a b" becomes "ab" and the cursor goes to the end.
            editText.setText(stripped);
            editText.setSelection(stripped.length());
        }
    }
}
