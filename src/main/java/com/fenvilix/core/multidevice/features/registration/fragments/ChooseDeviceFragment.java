/*
 * Loads stored devices from DeviceDao into a spinner. On submit it raises a progress event and
 * then ReAttachDevice for the chosen device through DeviceController's hub. A separate link skips
 * selection and continues with DeviceController.go, using the nickname from RegSettings. The list
 * is reloaded when the view is created and each time selected() is called, and the spinner is
 * hidden when there are no devices; a custom dropdown marks the row matching selectedIndex.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ReAttachDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the stored devices to re-attach, or register as a new device.
 */
public class ChooseDeviceFragment extends PlayerBaseFragment implements IPlayFragment {

    public View view;

    public AppCompatButton submitButton;
    public AppCompatSpinner deviceSpinner;

    public List<Device> devices;
    /**
     * The spinner position as a string, set by the item listener, or empty when nothing is
     * selected; the dropdown uses it to highlight the current row.
     */
    public String selectedIndex = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.proto_adddevice_fragment, container, false);
        wireView();
        // Runs after wireView because setDeviceList does nothing until deviceSpinner has been
        // found.
        setDeviceList();
        return view;
    }

    @Override
    public void selected() {
        super.selected();
        // Reloads from the database each time the fragment is selected, so the spinner reflects
        // devices stored since creation.
        setDeviceList();
    }

    private void wireView() {
        deviceSpinner = view.findViewById(R.id.spinnerDevices);

        submitButton = view.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(view -> {
            if (deviceSpinner != null) {
                int position = deviceSpinner.getSelectedItemPosition();
                // Guards against no selection and against a position beyond the current list; for
                // example, position 3 with only 3 devices is ignored.
                if (position != AdapterView.INVALID_POSITION && position < devices.size()) {
                    processDeviceSelection(devices.get(position));
                }
            }
        });

        TextView newAccount = view.findViewById(R.id.sign_up_new_ac);
        newAccount.setOnClickListener(view -> {
            RegSettings regSettings = new RegSettings(context);
            String deviceNickname = regSettings.getDeviceNickName();
            DeviceController.go(context, deviceNickname);
        });
    }

    public final void processDeviceSelection(Device device) {
        if (device != null) {
            DeviceController.events(view.getContext())
                    .raiseEvent(IProgressEvent.class)
                    .raiseEvent(ReAttachDevice.class, device);
        }
    }

    public final void setDeviceList() {
        // If selected() is called before onCreateView, view and deviceSpinner are still null and
        // loading is skipped.
        if (view != null && deviceSpinner != null) {
            DeviceDao deviceDao = new DeviceDao(context);
            devices = deviceDao.getDevices(0);
            // With no devices the spinner is hidden and its existing adapter is left unchanged.
            if (devices.size() > 0) {
                deviceSpinner.setVisibility(View.VISIBLE);
                setSelectDeviceView();
            }
            else {
                deviceSpinner.setVisibility(View.GONE);
            }
        }
    }

    public final void setSelectDeviceView() {

        List<String> values = new ArrayList<>();
        // Names are copied in list order, so spinner position n maps to devices.get(n) on submit.
        for(Device device : devices){
            values.add(device.name);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item,  values){
            @Override
            public View getDropDownView(final int pos, @Nullable View cnvtView, @NonNull final ViewGroup prnt) {
                LayoutInflater myInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout myView = (LinearLayout) myInflater.inflate(R.layout.custom_dropdrown_item, prnt, false);

                TextView mainTextView = myView.findViewById(R.id.dropdown_item);

                // If the custom layout lacks the text view, the row is returned as inflated, with
                // no text set.
                if (mainTextView == null) {
                    return myView;
                }
                else if (!selectedIndex.isEmpty() && String.valueOf(pos).equals(selectedIndex)) {
                    // Example: with selectedIndex "2", row 2 gets the highlight background and
                    // keeps its check icon, while rows 0 and 1 hide their check icons. With
                    // selectedIndex empty, no row is highlighted.
                    ConstraintLayout wrapSection = myView.findViewById(R.id.wrap_section);
                    wrapSection.setBackgroundColor(getResources().getColor(R.color.item_background));
                } else {
                    ImageView checkedBox = myView.findViewById(R.id.dropdown_check);
                    checkedBox.setVisibility(View.INVISIBLE);
                }

                mainTextView.setTextColor(getResources().getColor(R.color.black));
                mainTextView.setText(values.get(pos));

                return myView;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Recorded as text so getDropDownView can compare it with String.valueOf(pos).
                selectedIndex = String.valueOf(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                selectedIndex = "";
            }
        });
    }
}
