package com.fenvilix.framework.player.interfaces;

import android.content.Context;

import com.fenvilix.framework.hub.interfaces.ICardView;

import java.io.Serializable;

/**
 * A single card shown as a part of a play; it travels in the part's params, so it is Serializable.
 */
public interface ICard extends Serializable {
    ICardView getCard(Context context);
}
