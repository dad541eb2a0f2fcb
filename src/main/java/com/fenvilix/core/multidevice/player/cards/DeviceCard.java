/*
 * Builds the card shown for one device in the device list: an icon with initials on a random
 * color, the device name, a relative last-seen time and an HTML details line. The init callback
 * fills the static views and wires both the icon and the whole card to open the device detail
 * screen. A card task computes the details string through getDeviceDetails, and its refresh step
 * renders it. showDevice hands the device to MyDeviceDetail and starts it in PlayerActivity.
 */
package com.fenvilix.core.multidevice.player.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.common.themes.FlatButton;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.player.plays.MyDeviceDetail;
import com.fenvilix.core.multidevice.utils.GetTime;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICardTask;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.webservices.core.dto.ModelDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;

import java.security.SecureRandom;

public class DeviceCard {


    public ICardView getCard(Context context, Device device) {
        return new Card(context, R.layout.device_view_card)
                .aspect(ICardView.Aspect.None)
                .theme(Theme.THEME_NONE)
                .addInit((itemView, index) -> {
                    Context cardContext = itemView.getContext();

                    // For this device the initials are the "me" string. Otherwise they are the
                    // first letters of the first one or two words of the name, so "Living Room
                    // Tablet" gives "L R". An empty or blank name leaves the icon blank.
                    String deviceIconLetters = "";
                    if (device.myDevice) {
                        deviceIconLetters = cardContext.getString(R.string.common__me);
                    } else if (!TextUtils.isEmpty(device.name) && !device.name.trim().isEmpty()) {
                        // After trimming, splitting on runs of spaces yields no empty words, so
                        // charAt(0) always has a character to read.
                        String[] split = device.name.trim().split(" +");
                        deviceIconLetters = deviceIconLetters + split[0].charAt(0);
                        if (split.length > 1) {
                            deviceIconLetters = deviceIconLetters + " " + split[1].charAt(0);
                        }
                    }
                    FlatButton deviceButtonIcon = itemView.findViewById(R.id.device_icon);
                    // Upper-casing applies to the "me" string as well as to initials.
                    deviceButtonIcon.setText(deviceIconLetters.toUpperCase());
                    // SRC_IN tints the button's background drawable with the random color while
                    // keeping its shape.
                    deviceButtonIcon.getBackground().setColorFilter(getColor(), PorterDuff.Mode.SRC_IN);
                    deviceButtonIcon.setOnClickListener(view -> {
                        showDevice(view.getContext(), device);
                    });

                    TextView deviceName = itemView.findViewById(R.id.device_name);
                    deviceName.setText(device.name);

                    TextView deviceStatus = itemView.findViewById(R.id.device_status);
                    // A device stored without a last-seen time shows no status.
                    deviceStatus.setText(device.lastSeen != null ? GetTime.getTimeAgo(device.lastSeen.getTime()) : "");

                    itemView.setClickable(true);
                    itemView.setOnClickListener(v -> showDevice(v.getContext(), device));
                })
                .task(new ICardTask<String>() {
                    @Override
                    public String compute(Context context) {
                        return getDeviceDetails(context, device);
                    }

                    @Override
                    public void refresh(Context context, View itemView, String details) {
                        // Details arrive as HTML built by getDeviceDetails, so they are converted
                        // before display rather than set as plain text.
                        TextView deviceDetails = itemView.findViewById(R.id.device_details);
                        deviceDetails.setText(HtmlUtils.fromHtml(context, details));

                    }
                },0L);
    }

    /**
     * Returns the model number, when the device data has a model, followed by a red bold expired
     * notice once the stored subscription expiry has passed. An expiry of 0 is treated as none
     * recorded and adds no notice. An expiry one hour in the past, for example, appends two line
     * breaks and the notice.
     */
    public static String getDeviceDetails(Context context, Device device) {
        DeviceDTO data = device.getData();
        StringBuilder deviceDetails = new StringBuilder();
        ModelDTO model = data.getModel();
        if (model != null)
            deviceDetails.append(model.getModelNumber());

        long subscriptionExpiry = Hub.getSettings(context).getSubscriptionExpiry();
        if (subscriptionExpiry != 0 && subscriptionExpiry < System.currentTimeMillis()) {
            deviceDetails.append("<br/><br/><font color='red'><b>");
            deviceDetails.append(context.getString(R.string.common__expired));
            deviceDetails.append("</b></font>");
        }
        return deviceDetails.toString();
    }

    /**
     * Picks a fresh random color on each call, so the icon color can differ between cards and each
     * time the init callback runs. nextInt(4) yields 0 to 3: 0 gives blue, 1 magenta, 3 dark gray,
     * and 2 falls to the gray default.
     */
    public static int getColor() {
        int minPrice = 0;
        int maxPrice = 4;
        int randomInt = new SecureRandom().nextInt(maxPrice - minPrice) + minPrice;
        switch (randomInt) {
            case 0:
                return Color.BLUE;
            case 1:
                return Color.MAGENTA;
            case 3:
                return Color.DKGRAY;
            case 4:
                return Color.RED;
            default:
                return Color.GRAY;
        }

    }

    /**
     * Builds the detail play for this device and launches it in PlayerActivity; both the icon and
     * the card body use it.
     */
    public void showDevice(Context context, Device device) {
        MyDeviceDetail detail = new MyDeviceDetail();
        detail.dto(device);
        PlayerActivity.run(context, detail.getPlay(context));
    }
}
