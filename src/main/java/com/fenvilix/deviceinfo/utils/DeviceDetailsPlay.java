package com.fenvilix.deviceinfo.utils;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.deviceinfo.fragments.DeviceInfoFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;

/**
 * The system info screen (DeviceInfoFragment): battery, storage and memory pages and the SIM, SD
 * card, rooted and IMEI status. The caller says whether the device is rooted.
 */
public class DeviceDetailsPlay implements IPlay {

    private final boolean rooted;

    public DeviceDetailsPlay(boolean rooted) {
        this.rooted = rooted;
    }

    @Override
    public Play getPlay(Context context) {
        return PlayBuilder.Builder()
                .addPart(PartBuilder.Builder()
                        .fragment(DeviceInfoFragment.class, "DeviceInfo")
                        .title(context.getString(R.string.hub__about_system_info))
                        .param("IS_DEVICE_ROOTED", rooted)
                        .orientation(Orientation.Portrait)
                        .actionBarBack(true)
                        .transition(PagerTransition.None)
                        .build())
                .build();
    }
}
