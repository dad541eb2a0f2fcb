/*
 * Holds a single shared integer constant, TOUCH_GRID, set to 1.
 */
package com.pelritix.providers;

public class SDKConstant {

    public static final int TOUCH_GRID = 1;

}
