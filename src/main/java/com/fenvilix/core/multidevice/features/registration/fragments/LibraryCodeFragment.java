/*
 * Collects a licence PIN typed as four four-character parts, one per text field, and saves it so
 * this registration step is skipped on later starts. Each field's watcher moves focus to the next
 * field once it holds four characters, and the last field hides the keyboard instead. The Next
 * button checks that every part has exactly four characters after trimming, joins the parts in
 * field order, stores the result through the settings adapter, logs an analytics event and
 * completes the player's navigation step; otherwise it shows a snackbar. onStart checks the same
 * stored PIN and moves on when it is already non-empty.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.R;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

public class LibraryCodeFragment extends PlayerBaseFragment implements IPlayFragment {


    public View view;
    public EditText licenceFieldOne;
    public EditText licenceFieldTwo;
    public EditText licenceFieldThree;
    public EditText licenceFieldFour;
    public Button nextButton;
    public ConstraintLayout rootLayout;
    public String licenceCode;
    public SettingsAdapter settingsAdapter;
    public final String TAG = "LibraryCodeFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the field references and the adapter across configuration
        // changes, so onCreate does not build a second adapter.
        setRetainInstance(true);
        // Built from the inherited context here because onStart, which runs after onCreate, reads
        // the stored PIN through it.
        settingsAdapter = new SettingsAdapter(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_library_code_verify, container, false);
        // The view must be assigned before wiring, since every lookup in wireView goes through it.
        wireView();

        return view;
    }

    private void wireView() {
        // Running this before the fields are looked up works because the click listener reads the
        // fields only when tapped, after this method has assigned them.
        configureNextButton();
        licenceFieldOne = view.findViewById(R.id.code_entry_one);
        licenceFieldTwo = view.findViewById(R.id.code_entry_two);
        licenceFieldThree = view.findViewById(R.id.code_entry_three);
        licenceFieldFour = view.findViewById(R.id.code_entry_four);

        //Text Watchers
        setTextWatchers(licenceFieldOne);
        setTextWatchers(licenceFieldTwo);
        setTextWatchers(licenceFieldThree);
        setTextWatchers(licenceFieldFour);

        //KeyboardListeners
        rootLayout = view.findViewById(R.id.root_layout);
        // rootLayout is assigned here, and hideKeyboard needs its window token, so the keyboard
        // can only be hidden after this point.
        rootLayout.setOnClickListener(v -> {
            hideKeyboard();
        });
    }

    //AutoFocus
    public final void setTextWatchers(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The check is for exactly four characters. Example: typing the fourth character
                // into field two moves focus to field three, and filling field four hides the
                // keyboard.
                if (s.length() == 4) {
                    if (editText.getId() == R.id.code_entry_one) licenceFieldTwo.requestFocus();
                    else if (editText.getId() == R.id.code_entry_two) licenceFieldThree.requestFocus();
                    else if (editText.getId() == R.id.code_entry_three) licenceFieldFour.requestFocus();
                    if (editText.getId() == R.id.code_entry_four) {
                        hideKeyboard();
                    }
                }
            }
        });
    }

    private void configureNextButton() {
        nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(v -> {
            hideKeyboard();
            if (isValid()) {
                // The joined text is untrimmed and in field order. Example: "ABCD", "EFGH", "IJKL"
                // and "MNOP" become "ABCDEFGHIJKLMNOP".
                licenceCode = licenceFieldOne.getText().toString()
                        .concat(licenceFieldTwo.getText().toString())
                        .concat(licenceFieldThree.getText().toString())
                        .concat(licenceFieldFour.getText().toString());
                settingsAdapter.setLicensePin(licenceCode);
                AnalyticsTracker.sendAnalyticsEvent(getContext(), AnalyticsTracker.EventAction.PIN,"PIN_USER_ENTERED");
                // The PIN is saved before the step completes, so onStart on a later visit finds it
                // non-empty and skips ahead.
                getPlayer().nav().complete();
            }else{
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        context.getString(R.string.registration__pin_entry_subtitle), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    //Validates the Entries
    public final boolean isValid() {
        // Empty or short fields fail, and surrounding spaces are not counted. For example, " 123"
        // trims to three characters and is rejected.
        return (licenceFieldOne.getText().toString().trim().length() == 4
                && licenceFieldTwo.getText().toString().trim().length() == 4
                && licenceFieldThree.getText().toString().trim().length() == 4
                && licenceFieldFour.getText().toString().trim().length() == 4);
    }

    //Hides the KeyBoard
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so once any PIN is stored the screen always forwards to the
        // next step.
        if (!settingsAdapter.getLicensePin().isEmpty()) {
            getPlayer().nav().goNext();
        }
    }

    @Override
    public void selected() {
        super.selected();
        // Logs the prompt each time the player selects this fragment; the Next button logs the
        // matching entered event.
        AnalyticsTracker.sendAnalyticsEvent(getContext(), AnalyticsTracker.EventAction.PIN,"PIN_USER_PROMPTED");
    }
}
