/*
 * Collects proof of purchase for a warranty: purchase date, retail outlet and receipt number.
 * Every change is written straight to ClientSettings under warranty_ keys. Continue is enabled
 * only when all three values are present. onCreateView builds the views and the date picker,
 * selected() wires the text listeners, loads the day limits and caps the picker's latest date, and
 * onResume restores saved values and refreshes the button. A picked date is checked against
 * warranty_daysfrompurchase: a date that is too old shows a dialog and is rejected, while an
 * accepted date is shown in the locale's short format and stored as epoch milliseconds.
 */
package com.fenvilix.insurance.warranty.views;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.insurance.InsuranceFlowParent;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.utils.KeyboardUtils;
import com.fenvilix.insurance.warranty.WarrantyFlow;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class WarrantyProofPurchaseFragment extends PlayerBaseFragment implements IPlayFragment {

    // Calendar variables
    public DatePickerDialog datePickerDialog;
    public TextInputEditText dateEditText;
    public TextInputLayout dateInputLayout;
    /**
     * day, month and year hold the last accepted date, with month 0-based as in Calendar. year ==
     * -1 is the no-date-yet sentinel that isFormDataInput checks.
     */
    public int day;
    public int month;
    public int year;
    public List<TextInputEditText> editTextList;
    public AlertDialog dialog;
    public View view;
    /**
     * These two are read from ClientSettings in selected(), default 0, and are used by isDateValid
     * and the picker's maximum date.
     */
    public int daysFromPurchase;
    public int daysToRegistration;

    public TextInputEditText retailoutletEditText;
    public TextInputLayout retailoutletInputLayout;
    public TextInputEditText receiptnumberEditText;
    public TextInputLayout receiptnumberInputLayout;
    public Button continueButton;
    public ImageView helpImageView;

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        // (re)create view
        view = inflater.inflate(R.layout.fragment_warranty_proofpurchase, container, false);

        final View rootView = view.findViewById(R.id.root_layout);

        // The listener consumes touches on the root layout and hides the keyboard, so tapping
        // outside a field closes it.
        rootView.setOnTouchListener((view, motionEvent) -> {
            KeyboardUtils.hideKeyboard(this.view, context);
            return true;
        });

        dateEditText = view.findViewById(R.id.warranty_date_edittext);
        dateInputLayout = view.findViewById(R.id.warranty_date);

        retailoutletEditText = view.findViewById(R.id.warranty_retailoutlet_edittext);
        retailoutletInputLayout = view.findViewById(R.id.warranty_retailoutlet);

        receiptnumberEditText = view.findViewById(R.id.warranty_receipt_edittext);
        receiptnumberInputLayout = view.findViewById(R.id.warranty_receipt_wrapper);

        // Get Current Date for calendar
        final Calendar c = Calendar.getInstance();
        // Reset calender values
        year = -1;
        month = -1;
        day = -1;

        DatePickerDialog.OnDateSetListener mDateSetListener =
                (datepicker, selectedyear, selectedmonth, selectedday) -> {

                    // An invalid date leaves the text, the stored fields and the saved setting
                    // unchanged.
                    if (!isDateValid(selectedyear, selectedmonth, selectedday)) {
                        return;
                    }
                    setTextViewUsingDMY(selectedday, selectedmonth, selectedyear);

                    Calendar calendar = createCalendar(selectedyear, selectedmonth, selectedday);

                    // The date is stored as epoch milliseconds at 01:01 on the chosen day.
                    // fillFieldWithSavedValues reads the same key back.
                    ClientSettings.setKeyValue(context, "warranty_dateofpurchase",
                            calendar.getTimeInMillis());
                    inputFieldsChanged();
                };

        // Create the new datepickerdialog from Date Wheel
        datePickerDialog = new DatePickerDialog(requireActivity(), mDateSetListener,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)) {
            // This override reacts while the wheel is still turning, so a valid date is applied,
            // saved and the dialog closed without waiting for OK. The same checks as the set
            // listener apply.
            @Override
            public void onDateChanged(@NonNull final DatePicker view, int selectedyear,
                    int selectedmonth, int selectedday) {
                if (isDateValid(selectedyear, selectedmonth, selectedday)) {
                    setTextViewUsingDMY(selectedday, selectedmonth, selectedyear);

                    Calendar calendar =
                            createCalendar(selectedyear, selectedmonth, selectedday);
                    ClientSettings.setKeyValue(context, "warranty_dateofpurchase",
                            calendar.getTimeInMillis());

                    inputFieldsChanged();

                    // Dismiss DatePicker after user Selects date from Date Wheel
                    datePickerDialog.dismiss();
                }
            }
        };

        dateEditText.setOnClickListener(view -> {
            dateEditText.requestFocus();
            KeyboardUtils.hideKeyboard(this.view, context);
            // Focus is requested and the keyboard hidden first, so the soft keyboard does not sit
            // over the picker.
            datePickerDialog.show();
        });

        // The question mark image shows the help dialog.
        helpImageView = view.findViewById(R.id.receipt_question);
        helpImageView.setOnClickListener(imageView -> showHelpDialog(context));

        // Set listener for Continue button
        continueButton = view.findViewById(R.id.submitButton);
        continueButton.setEnabled(false);
        // The current texts are saved once more before moving to the next scene in the player.
        continueButton.setOnClickListener(imageView -> {
            // Save the last used entries
            saveInputFields();
            getPlayer().nav().goNext();
        });

        return view;
    }

    // Helper methods
    public final void setTextViewUsingDMY(int selectedday, int selectedmonth, int selectedyear) {

        // these SETs are used later in fillFieldsWithSavedValues()
        day = selectedday;
        month = selectedmonth;
        year = selectedyear;

        final Calendar cal = createCalendar(selectedyear, selectedmonth, selectedday);

        Date date = new Date(cal.getTimeInMillis());

        // Display in system locale and local language for all time formats
        final DateFormat dateFormat =
                DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        // DateFormat.SHORT in the default locale yields a numeric date with no time part.
        String fDate = dateFormat.format(date);
         // Date only, no time part
        String calendarDate = fDate;

        dateEditText.setText(calendarDate);
    }

    public final boolean isDateValid(int selectedyear, int selectedmonth, int selectedday) {
        // The chosen day is compared at 01:01, while the cutoffs below keep the current time of
        // day.
        final Calendar calendar = createCalendar(selectedyear, selectedmonth, selectedday);

        final Calendar currentCalendar = Calendar.getInstance();

        currentCalendar.add(Calendar.DATE, -daysToRegistration);

        // Does the date field contain a date that can lead to post registration?
        final Calendar calendarDateExemptionExpiration = Calendar.getInstance();

        // Extra +1 to compensate for our date compare below taking grace from the current date.
        calendarDateExemptionExpiration.add(Calendar.DATE, -(daysFromPurchase + 1));

        if (calendar.before(calendarDateExemptionExpiration)) {
            // Add 1 for user display sake.
            calendarDateExemptionExpiration.add(Calendar.DATE, 1);
            showRegistrationCalendarDate(calendarDateExemptionExpiration);

            return false;
        }

        // When daysFromPurchase is 0 or negative, a date that passed the cutoff check still
        // returns false, and no dialog is shown.
        if (daysFromPurchase > 0) {
            // Add extra 1 day to compensate for current date.
            if (isDateWithinXdays(daysFromPurchase + 1, calendar)) {
                return true;
            }

            // The warning is shown, but the date is still accepted because the method returns
            // true.
            showInvalidCalendarDate();

            // Return true as we only don't want to block the user for past presumed dates.
            return true;
        }

        return false;
    }

    public final Calendar createCalendarToday() {
        Calendar calendar = Calendar.getInstance();

        // Only hour and minute are zeroed. Seconds and milliseconds keep the values from the
        // current time.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        return calendar;
    }

    public final void showRegistrationCalendarDate(Calendar exemptionExpiredCalendar) {
        // The message resource is a format string, and the date is filled into it as a numeric
        // date with the year.
        String date =
                String.format(context.getString(R.string.insurance__cannot_register_receipt_before),
                        DateUtils.formatDateTime(context,
                                exemptionExpiredCalendar.getTimeInMillis(),
                                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR |
                                        DateUtils.FORMAT_SHOW_DATE));

        AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setMessage(date).setTitle(context.getString(R.string.insurance__receipt_date_title))
                .setCancelable(false).setPositiveButton(context.getString(R.string.common__ok_upper)
                        , (dialogInterface, whichButton) -> {
                    dialogInterface.dismiss();
                }).create();

        dialog.show();
        FirebaseColor.applyColorToAlertButtons(dialog);
    }

    public final void showInvalidCalendarDate() {
        // The %1$s placeholder is replaced as plain text instead of through String.format. With
        // daysFromPurchase = 30 the message shows 29.
        String date = context.getString(R.string.insurance__receipt_date_description).replace(
                "%1$s",
                // Minus one to show correctly
                String.valueOf(daysFromPurchase - 1));

        AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setMessage(date).setTitle(context.getString(R.string.insurance__receipt_date_title))
                .setCancelable(false).setPositiveButton(context.getString(R.string.common__ok_upper)
                        , (dialogInterface, whichButton) -> {
                    dialogInterface.dismiss();
                }).create();

        dialog.show();
        FirebaseColor.applyColorToAlertButtons(dialog);
    }

    public final boolean isDateWithinXdays(int days, Calendar calendar) {
        // check if the date user entered  is within X amount of days
        Calendar thisDate = Calendar.getInstance();
        // minus X (days) then check if we can count it
        thisDate.add(Calendar.DAY_OF_YEAR, -days);

        return calendar.after(thisDate);
    }

    public final Calendar createCalendar(int selectedyear, int selectedmonth, int selectedday) {
        // The calendar starts from now, then year, 0-based month, day, hour 1 and minute 1 are
        // set. Seconds and milliseconds stay from the current time.
        final Calendar cal = Calendar.getInstance();

        cal.set(Calendar.YEAR, selectedyear);
        cal.set(Calendar.MONTH, selectedmonth);
        cal.set(Calendar.DAY_OF_MONTH, selectedday);
        cal.set(Calendar.MINUTE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 1);

        return cal;
    }

    private void resetErrorMessages() {
        // This clears any error left on the three layouts before the form is checked again.
        dateInputLayout.setErrorEnabled(false);
        retailoutletInputLayout.setErrorEnabled(false);
        receiptnumberInputLayout.setErrorEnabled(false);
    }

    // Variables for Warranty Help Dialog
    private void showHelpDialog(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        builder.setMessage(R.string.insurance__receipthelp_description)
                .setTitle(R.string.insurance__receipthelp_title);

        builder.setPositiveButton(R.string.common__ok, (dialog, id) -> {
            // User clicked OK button
            dialog.dismiss();
        });

        // The dialog is kept in the field, replacing any earlier help dialog reference.
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void selected() {
        super.selected();

        // Wire all input listeners here instead of in onCreateView; editTextList prevents
        // wiring them twice.
        wireAllInputListeners();

        // With a missing setting, daysToRegistration = 0 keeps today as the latest date that can
        // be picked.
        daysFromPurchase = ClientSettings.getKeyValue(context, "warranty_daysfrompurchase", 0);
        daysToRegistration =
                ClientSettings.getKeyValue(context, "warranty_daystoregistration", 0);

        Calendar c = Calendar.getInstance();
        // With daysToRegistration = 7, the latest selectable date is one week before now.
        c.add(Calendar.DATE, -daysToRegistration);
        datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());

        // Set State
        WarrantyFlow.get(context).setState(InsuranceFlowParent.CheckPoint.Start);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restore the saved values and refresh the continue button state.
        fillFieldWithSavedValues();
        inputFieldsChanged();
    }

    private void wireAllInputListeners() {
        // Prevent wiring the listeners twice.
        if (editTextList != null && editTextList.contains(retailoutletEditText)) {
            return;
        }

        editTextList = new LinkedList<>();
        editTextList.add(retailoutletEditText);
        editTextList.add(receiptnumberEditText);
        for (final TextInputEditText editText : editTextList) {

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count,
                        final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before,
                        final int count) {
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    // Each finished edit saves both texts and re-evaluates the Continue button.
                    inputFieldsChanged();
                }
            });
        }
    }

    // Verify all fields that are marked as "user input required" are filled
    // out within the Proof Purchase Fragment tab
    private boolean isFormDataInput(boolean showErrorForInactiveFields) {
        resetErrorMessages();

        // No date has been picked or restored yet, so the form is incomplete and no error text is
        // set.
        if (year == -1) {
            return false;
        }

        // Whitespace-only input counts as empty. Checking stops at the first missing field, so at
        // most one error is shown.
        if (TextUtils.isEmpty(Objects.requireNonNull(retailoutletEditText.getText()).toString().trim())) {
            if (showErrorForInactiveFields) {
                retailoutletInputLayout.setError(context.getString(R.string.insurance__retailoutlet_title_required));
            }
            return false;
        }

        if (TextUtils.isEmpty(Objects.requireNonNull(receiptnumberEditText.getText()).toString().trim())) {
            if (showErrorForInactiveFields) {
                receiptnumberInputLayout.setError(context.getString(R.string.insurance__receipt_title_required));
            }
            return false;
        }

        return true;
    }

    private void inputFieldsChanged() {
        saveInputFields();
        // Passing false keeps error text hidden while the user is still typing.
        continueButton.setEnabled(isFormDataInput(false));
    }

    private void fillFieldWithSavedValues() {
        retailoutletEditText.setText(
                ClientSettings.getKeyValue(context, "warranty_retailoutletname", ""));
        receiptnumberEditText.setText(
                ClientSettings.getKeyValue(context, "warranty_receiptnumber", ""));

        // A value of -1 marks that no purchase date was saved. A saved value is converted back
        // into day, month and year for display.
        long lastSavedDate =
                ClientSettings.getKeyValue(context, "warranty_dateofpurchase", (long) -1);

        // Saved Calendar Date
        if (lastSavedDate != -1) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastSavedDate);

            // 0 Based Month
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);

            setTextViewUsingDMY(day, month, year);
        }
    }

    private void saveInputFields() {
        // Both texts are stored every time, even when only one of them changed.
        ClientSettings.setKeyValue(context, "warranty_retailoutletname",
                Objects.requireNonNull(retailoutletEditText.getText()).toString());
        ClientSettings.setKeyValue(context, "warranty_receiptnumber",
                Objects.requireNonNull(receiptnumberEditText.getText()).toString());
    }
}
