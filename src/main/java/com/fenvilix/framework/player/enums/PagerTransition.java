package com.fenvilix.framework.player.enums;

/**
 * How the player's pager moves to a part: None jumps, Standard scrolls sideways, Vertical scrolls
 * up and down.
 */
public enum PagerTransition {
    None,
    Standard,
    Vertical
}
