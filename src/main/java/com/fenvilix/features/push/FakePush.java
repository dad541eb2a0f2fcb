package com.fenvilix.features.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IPushEvent;

/**
 * Builds local push events in the "YGIB:<id> TAG:<tag code>" text form that getCommand parses, so
 * callers can trigger a command without a real push.
 */
public class FakePush {

    public enum Command {
        Location("F"),
        Lock("L"),
        Unlock("U"),
        Tracking("TRX"),
        TrackingOff("TROFF"),
        Safezones("SZX"),
        SafezonesOff("SZOFF"),
        CallLog("CLON"),
        CallLogOff("CLOFF"),
        SMSLog("SLON"),
        SMSLogOff("SLOFF"),
        Blacklist("BL"),
        Config("RS");

        String id;

        Command(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static void sendCommand(Context context, Command cmd) {
        Bundle bundle = new Bundle();
        // With Lock this sends "YGIB:L TAG:" followed by the stored tag code. Tokens are split on
        // spaces, and each key is split from its value on ':'.
        bundle.putString("cmd", "YGIB:" + cmd.getId() + " TAG:" + Hub.getSettings(context).getTagCode());
        Hub.getInstance(context).events().raiseEvent(IPushEvent.class, bundle);
    }

    /**
     * The caller's bundle is changed in place, and any existing "cmd" entry is replaced.
     */
    public static void sendCommand(Context context, Command cmd, Bundle bundle) {
        bundle.putString("cmd", "YGIB:" + cmd.getId() + " TAG:" + Hub.getSettings(context).getTagCode());
        Hub.getInstance(context).events().raiseEvent(IPushEvent.class, bundle);
    }

    /**
     * Checks if a YGIB command was sent and, if so, returns the command. If no command was sent or the
     * tag code differs from the one in settings, an empty String is returned.
     *
     * @return the command id, or an empty String
     */
    public static String getCommand(Context context, String msg) {

        if (TextUtils.isEmpty(msg)) {
            return "";
        }

        String msgTagCode = "";
        String cmd = "";
        // Tokens with no ':' are skipped. A value that contains ':' keeps only the part before the
        // second ':'. If a key repeats, the later token wins.
        String[] tags = msg.split(" ");
        for (String tag : tags) {
            String[] data = tag.split(":");
            if (data.length >= 2) {
                if (data[0].equals("YGIB")) {
                    cmd = data[1];
                } else if (data[0].equals("TAG")) {
                    msgTagCode = data[1];

                }
            }
        }

        String settingsTagCode = Hub.getSettings(context).getTagCode();
        // A message with no TAG token leaves msgTagCode empty, so its command is dropped unless
        // the stored tag code is also empty.
        if (!settingsTagCode.equals(msgTagCode)) {
            return "";
        }
        return cmd;
    }


}
