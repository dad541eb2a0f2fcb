package com.fenvilix.framework.player.enums;

/**
 * Screen orientation a part asks for; Default leaves it to the device.
 */
public enum Orientation {
    Default,
    Portrait,
    Landscape
}
