/*
 * Declares an empty final class in the player package that holds no members.
 */
package com.fenvilix.framework.player;

public final class PlayerActivity$$ExternalSyntheticApiModelOutline0 {}
