package com.fenvilix.core.multidevice.features.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.framework.hub.events.event.IPushEvent;

/**
 * Reacts to push events that carry a "cmd" extra; all other push bundles are ignored.
 */
public class PushHandler implements IPushEvent {

    public static final String COMMAND_RE_SYNC = "YGIB:RS";

    /**
     * processes incoming PUSH messages, when message is a command re-sync it.
     * @param context is the context.
     * @param params is the push message and params.
     */
    @Override
    public void onEvent(Context context, Bundle params) {
        String commandCode = params.getString("cmd");
        // A missing or empty cmd does nothing. startsWith lets codes with text after the re-sync
        // prefix also trigger a config fetch.
        if (!TextUtils.isEmpty(commandCode)) {
            if (commandCode.startsWith(COMMAND_RE_SYNC)) {//Perform re-sync if necessary
                GetConfigTask cTask = new GetConfigTask(context);
                cTask.execute(new ITaskHandler[0]);
            }
        }
    }
}
