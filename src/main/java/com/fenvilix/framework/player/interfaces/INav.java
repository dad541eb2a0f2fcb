package com.fenvilix.framework.player.interfaces;

import com.fenvilix.framework.player.data.Play;

/**
 * Navigation through the player's parts and its stack of plays.
 */
public interface INav {
    INav backStack(boolean withPop);

    void cancel();

    void complete();

    INavStack getStack();

    INav goBack();

    INav goNext();

    boolean goPart(String partName);

    boolean isClosing();

    INav launch(Play play);

    INav refresh();

    INav replace(Play play);

    void shutDown();

    /**
     * The stack of plays the player holds.
     */
    interface INavStack {
        INav pop();

        INav pop(boolean restart);

        INav first();

        int stackCount();
    }
}
