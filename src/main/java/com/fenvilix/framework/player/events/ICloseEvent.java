package com.fenvilix.framework.player.events;

import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * Raised by the player when the user closes it; a subscriber replaces the default cancel.
 */
public interface ICloseEvent extends ITypeEvent<IPlayer> {
}
