/*
 * Shows a list of devices in a RecyclerView, one row per device, with the name in each row's text
 * view. Each view holder remembers the device it currently shows. Tapping the row raises a
 * progress event and then a ReAttachDevice event carrying that device through DeviceController's
 * event hub.
 */
package com.fenvilix.core.multidevice.features.registration.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ReAttachDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.features.core.database.model.Device;

import java.util.List;

//RecyclerView.Adapter - used to display a vertical list of items (in this case, devices associated with account).
public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.DevicesViewHolder> {

    /**
     * The caller's list is kept, not copied, and getItemCount reads its size on every call.
     */
    public List<Device> devices;

    //RecyclerView.ViewHolder - creates a template for an item displayed in the list, and stores references to the structure/ component of the view
    public static class DevicesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout mLayout;
        /**
         * Null until bindDevice runs, so a tap before binding raises nothing.
         */
        public Device selectedDevice;

        public DevicesViewHolder(View layout) {
            super(layout);
            this.mLayout = (RelativeLayout) layout;
            this.mLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            //attach the device selected:
            if(selectedDevice != null) {
                DeviceController.events(view.getContext())
                        .raiseEvent(IProgressEvent.class)
                        .raiseEvent(ReAttachDevice.class, selectedDevice);
            }
        }

        public void bindDevice(Device device){
            selectedDevice = device;
        }
    }

    public DevicesAdapter(List<Device> _devices) {
        this.devices = _devices;
    }

    @Override
    public DevicesViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View relativeLayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_textview, parent, false);

        return new DevicesViewHolder(relativeLayout);
    }

    @Override
    public void onBindViewHolder(DevicesViewHolder deviceHolder, final int position) {
        // Relies on the inflated row layout having the TextView as its second child, at index 1.
        TextView textview = (TextView) deviceHolder.mLayout.getChildAt(1);
        textview.setText(devices.get(position).name);
        // Recycled holders are rebound here, so a tap refers to the device now displayed in that
        // row, not an earlier one.
        deviceHolder.bindDevice(devices.get(position));
    }

    @Override
    public int getItemCount() {
        // An empty list yields zero rows.
        return devices.size();
    }


}
