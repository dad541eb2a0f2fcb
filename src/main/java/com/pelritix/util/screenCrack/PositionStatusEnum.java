package com.pelritix.util.screenCrack;

/**
 * Positioning guidance states; JUST_RIGHT is the only one that is neither a correction, a pending
 * step nor a detection failure.
 */
public enum PositionStatusEnum {
    TOO_FAR, // need to get closer
    TOO_CLOSE, // need to get farther away
    TOO_MUCH_TWIST, // too much twisting
    TOO_LITTLE_TWIST, // not enough twisting
    TOO_LITTLE_LEAN, // not enough vertical lean
    TOO_MUCH_LEAN, // too much vertical lean
    JUST_RIGHT, // the right configuration
    FIDUCIAL_NOT_FOUND, // can't find a viewfinder when one should be present
    BEFORE_DETECTING, // need to tap the screen to get to detection
    INITIAL_REDBOX_INSTRUCTION // still need to show the initial instructions on the red
                               // viewfinder
}
