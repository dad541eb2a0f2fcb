/*
 * Declares an empty final class in the testlogic package, with no fields or methods.
 */
package com.pelritix.testlogic;

public final class GpsTest$$ExternalSyntheticApiModelOutline1 {}
