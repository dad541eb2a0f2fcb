/*
 * Declares an empty final class with no fields or methods of its own.
 */
package com.pelritix.common;

public final class SDKColorConfig$$ExternalSyntheticApiModelOutline0 {
}
