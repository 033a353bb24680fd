/*
 * Subclasses implement only validate. All three TextWatcher callbacks are final: the two that run
 * before and during an edit stay empty, and afterTextChanged passes the view given to the
 * constructor together with its whole current text.
 */
package gr.dorvomex.athonitetime.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * TextWatcher that hands the watched view and its new text to validate after every change.
 */
public abstract class TextValidator implements TextWatcher {
    private final TextView textView;

    public TextValidator(TextView textView) {
        this.textView = textView;
    }

    public abstract void validate(TextView textView, String text);

    @Override
    public final void afterTextChanged(Editable s) {
        validate(textView, textView.getText().toString());
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
