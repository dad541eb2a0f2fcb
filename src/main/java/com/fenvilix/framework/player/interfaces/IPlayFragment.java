package com.fenvilix.framework.player.interfaces;

/**
 * A fragment shown by the player as one part of a play.
 */
public interface IPlayFragment {
    void attachPlayer(IPlayer player);

    void selected();

    void unSelected();

    /**
     * @return false to keep the player from going back.
     */
    boolean goBack();
}
