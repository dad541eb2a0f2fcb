/*
 * Declares an empty final class with no fields or methods.
 */
package com.fenvilix.framework.services;

public final class CoreService$$ExternalSyntheticApiModelOutline0 {
}
