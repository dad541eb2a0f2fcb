/*
 * Defines a class whose only member is a constructor taking an int size.
 */
package com.pelritix.mirrortestv2.fraud;

public class TagRandomizer {
    public TagRandomizer(int defaultSize) {
    }
}
