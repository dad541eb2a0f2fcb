package com.fenvilix.phonevalidation.ui.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.fenvilix.phonevalidation.model.PhoneValidationViewModel;

import java.lang.ref.WeakReference;

/**
 * Watches one box of the SMS code: a typed digit is stored at its position in the view model and
 * focus moves on to the next box.
 */
public class CodeEntryTextWatcher implements TextWatcher {

    private final WeakReference<EditText> nextField;
    private final PhoneValidationViewModel viewModel;
    private final int position;

    public CodeEntryTextWatcher(WeakReference<EditText> nextField, PhoneValidationViewModel viewModel, int position) {
        this.nextField = nextField;
        this.viewModel = viewModel;
        this.position = position;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        viewModel.setVerificationCodeAt(position, text);
        EditText next = nextField.get();
        if (next != null) {
            next.requestFocus();
        }
    }
}
