package com.fenvilix.framework.player.extensions.controls;

/**
 * The page indicator in its style for plays shown on a dark background.
 */
public class IndicatorPluginDarkBackground extends IndicatorPlugin {

    @Override
    public boolean isDarkBackground() {
        return true;
    }
}
