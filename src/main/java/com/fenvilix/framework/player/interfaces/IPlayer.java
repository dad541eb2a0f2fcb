/*
 * A player page, giving access to its activity, fragment, configuration, current part, play
 * statistics, events, scratch pad and navigation object. Several navigation and lifecycle calls,
 * such as goBack, goNext, replace and finish, are marked deprecated.
 */
package com.fenvilix.framework.player.interfaces;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.data.Config;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayStats;
import com.fenvilix.framework.player.data.ScratchPad;

public interface IPlayer {

    //region Abstract Methods
    @Deprecated
    IPlayer backStack(boolean value);

    Context getApplicationContext();

    @Deprecated
    void finish(boolean cancelAll);
    Config getConfig();
    Part getPart();
    PlayStats getPlayStats();
    AppCompatActivity getActivity();
    Fragment getFragment();

    @Deprecated
    void goBack();

    @Deprecated
    void goPart(String key);

    @Deprecated
    void goNext();

    @Deprecated
    void refresh ();

    @Deprecated
    void replace (Play play);

    @Deprecated
    void launch (Play play);

    @Deprecated
    void stop();
    //endregion

    Events getEvents();

    ScratchPad getScratchPad();

    INav nav();
}
