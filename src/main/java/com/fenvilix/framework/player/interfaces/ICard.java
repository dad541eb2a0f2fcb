package com.fenvilix.framework.player.interfaces;

import android.content.Context;

import com.fenvilix.framework.hub.interfaces.ICardView;

import java.io.Serializable;

/**
 * Supplies the one card a card part (CardWrapperFragment) shows. Travels inside a Play.
 */
public interface ICard extends Serializable {

    ICardView getCard(Context context);
}
