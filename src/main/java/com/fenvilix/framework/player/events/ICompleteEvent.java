package com.fenvilix.framework.player.events;

import com.fenvilix.framework.hub.events.category.ITypeCompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * Raised by the player when a play completes (true) or is cancelled (false).
 */
public interface ICompleteEvent extends ITypeCompleteEvent<IPlayer> {
}
