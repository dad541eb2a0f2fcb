/*
 * Declares an empty final class with no fields or methods.
 */
package com.fenvilix.common.utils;

@SuppressWarnings("ALL")
public final class DeviceUtils$$ExternalSyntheticApiModelOutline0 {
}
