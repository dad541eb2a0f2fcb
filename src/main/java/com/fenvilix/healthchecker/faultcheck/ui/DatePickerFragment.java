/*
 * Shows a date picker dialog limited to today or earlier and writes the chosen date into an
 * EditText and into FaultCheckSettings. newInstance stores a weak reference to the target field,
 * so the retained fragment doesn't keep the view alive. onCreateDialog builds the dialog starting
 * at today. onDateSet formats the date, fills the field if it still exists, saves the purchase
 * date in milliseconds and dismisses.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Customised {@link androidx.fragment.app.DialogFragment} that
 * displays a Date Picker.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Set only through newInstance or the setter; a fragment created with the empty constructor
     * keeps it null, and onDateSet then only dismisses.
     */
    private WeakReference<EditText> editTextWeakReference;

    public DatePickerFragment() {}

    public static DatePickerFragment newInstance(WeakReference<EditText> editTextWeakReference) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setEditTextWeakReference(editTextWeakReference);
        return datePickerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes so the reference set by
        // newInstance survives, since the reference isn't stored in the arguments bundle.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it.
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), android.R.style.Theme_DeviceDefault_Dialog, this, year, month, day);
        // Stops the picker UI from offering dates after now.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        return dialog;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Picker only allow today and the past, but if future, set to today.

        if (editTextWeakReference == null) {
            dismiss();
            return;
        }

        // Gives midnight local time of the picked day (month zero-based, as the picker supplies
        // it). For today that is still before now, so only a later value gets clamped.
        long dateMillis = new GregorianCalendar(year, month, day).getTimeInMillis();
        if (dateMillis > System.currentTimeMillis()) {
            dateMillis = System.currentTimeMillis();
        }

        // Produces a numeric date with year, formatted for the device locale.
        final String date = DateUtils.formatDateTime(view.getContext(), dateMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);

        EditText editText = editTextWeakReference.get();
        if (editText != null) {
            editText.setText(date);
        }

        //Save the purchase date in FaultCheckSettings
        new FaultCheckSettings(requireActivity().getApplicationContext()).setPurchaseDate(dateMillis);

        dismiss();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // Clearing the dismiss message stops a retained dialog from being dismissed when its view
        // is destroyed during a configuration change.
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    public void setEditTextWeakReference(WeakReference<EditText> editTextWeakReference) {
        this.editTextWeakReference = editTextWeakReference;
    }
}
