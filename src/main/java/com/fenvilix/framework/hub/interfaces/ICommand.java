package com.fenvilix.framework.hub.interfaces;

import android.content.Context;

/**
 * An action run from a drawer or list item.
 */
public interface ICommand {
    void execute(Context context);
}
