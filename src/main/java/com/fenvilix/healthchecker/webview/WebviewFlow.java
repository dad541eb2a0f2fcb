/*
 * Builds a one-part player play that shows the web test fragment. getPlay delegates to
 * getWebViewPlay, which wraps the part made by getWebviewPart. That part is titled with the app
 * name from settings, locked to portrait, kept on the back stack and shown with no pager
 * transition.
 */
package com.fenvilix.healthchecker.webview;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.feature.DiagnosticsFeature;

import jaltaria.webtest.WebTestFragment;

public class WebviewFlow implements IPlay {
    private Play getWebViewPlay(Context context) {

        PlayBuilder playBuilder = new PlayBuilder();
        playBuilder.addPart(getWebviewPart(context));
        return playBuilder.build();

    }

    private Part getWebviewPart(Context context) {

        PartBuilder partBuilder = new PartBuilder();
        // The second fragment argument is a path formed by joining the diagnostics feature id with
        // "/WebviewTestsScreen".
        partBuilder.fragment(WebTestFragment.class, DiagnosticsFeature.ID + "/WebviewTestsScreen").title(new SettingsAdapter(context).getAppName())
                .orientation(Orientation.Portrait).backStack(true).transition(PagerTransition.None);
        return partBuilder.build();
    }

    @Override
    public Play getPlay(Context context) {
        return getWebViewPlay(context);

    }


}
