/*
 * Builds the detail screen play for one device. The play has a single CardFragment part titled
 * with the device name and showing a back button. The part carries the device and a card list
 * holding the lock and unlock card from DeviceActions. dto must be called before getPlay; without
 * a device, getPlay returns null.
 */
package com.fenvilix.core.multidevice.player.plays;

import android.content.Context;

import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.player.cards.DeviceActions;
import com.fenvilix.core.multidevice.player.plugins.DeviceDetailPlugin;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.player.components.CardFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.ICards;
import com.fenvilix.framework.player.interfaces.IPlay;

public class MyDeviceDetail implements IPlay {

    public static final String DEVICE = "DEVICE";
    Device device;


    /**
     * Returns this so the setter can be chained, as in new
     * MyDeviceDetail().dto(device).getPlay(context).
     */
    public MyDeviceDetail dto(Device device) {
        this.device = device;
        return this;
    }

    @Override
    public Play getPlay(Context context) {
        return getDevicePlay();
    }

    public Play getDevicePlay() {

        if (device == null)
            return null;

        PlayBuilder thisPlay = PlayBuilder.Builder();

        thisPlay.addPart(
                PartBuilder.Builder().add(CardFragment.class)
                        .param("CARDS", getCards())
                        .param(DEVICE, device)
                        .title(device.name)
                        .actionBarBack(true)
                        .padActionBar(false)
                        .extension(DeviceDetailPlugin.class).build());


        thisPlay.actionBarColorRes(R.color.transparent);
        return thisPlay.build();
    }

    /**
     * The lambda reads the device field when the fragment builds its cards, not when getCards is
     * called.
     */
    public ICards getCards() {
        return context -> new CardBuilder()
                .add(new DeviceActions().getCard(context, device))
                .build();
    }
}
