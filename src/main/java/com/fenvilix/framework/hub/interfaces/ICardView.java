package com.fenvilix.framework.hub.interfaces;

import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.framework.hub.types.Inset;
import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * A card shown in a card list: it makes its view and says how it is laid out.
 */
public interface ICardView {
    /**
     * None keeps the view's own height; Square makes it as tall as it is wide.
     */
    enum Aspect {
        None,
        Square
    }

    View getView(ViewGroup parent);

    boolean getSingleRow();

    Aspect getAspect();

    Inset getInset();

    IPlayer getPlayer();
}
