/*
 * Collects a staff id and an invoice number, requires only the staff id, stores both in
 * RegSettings and moves the player to the next part. The keyboard is toggled when the view is
 * built and hidden before moving on.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

public class StaffMemberDetailsFragment extends PlayerBaseFragment implements IPlayFragment {

    public View view;
    /**
     * Assigned in wireView; checkCompletion treats a null field as incomplete.
     */
    public TextView staffIDField;
    public TextView invoiceNoField;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.staff_details_screen, container, false);
        wireView();
        return view;
    }

    private void wireView() {
        // Adding listeners to buttons
        staffIDField = view.findViewById(R.id.staff_id_field);
        invoiceNoField = view.findViewById(R.id.invoice_no_field);

        Button btn = view.findViewById(R.id.sign_in_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Incomplete input shows a long toast and the screen stays. Otherwise the keyboard
                // is hidden before both values are written, and a blank invoice number is stored
                // as an empty string.
                if (!checkCompletion()) {
                    Toast.makeText(StaffMemberDetailsFragment.this.view.getContext(), getString(R.string.registration__must_fill_staff_details), Toast.LENGTH_LONG).show();
                } else {

                    dismissKeyboard();
                    RegSettings settings = RegSettings.get(context);
                    settings.setStaffId(staffIDField.getText().toString());
                    settings.setInvoiceNo(invoiceNoField.getText().toString());

                    getPlayer().goNext();
                }
            }
        });

        // Toggles the soft keyboard when the view is built, so it usually opens with the form;
        // because it toggles, a keyboard already showing would close instead.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, 0);
    }

    public final boolean checkCompletion() {
        // Only the staff id counts: staff id "7" with a blank invoice passes, while a blank staff
        // id fails.
        return staffIDField != null && staffIDField.getText().length() > 0;
    }

    public final void dismissKeyboard() {

        // Relies on getActivity(), so it works only while attached. The window tokens of both
        // fields are passed, so the keyboard is hidden from whichever field holds it.
        InputMethodManager imm = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(staffIDField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(invoiceNoField.getWindowToken(), 0);
    }
}
