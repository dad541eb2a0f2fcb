/*
 * Declares a final class with no fields or methods, holding no state.
 */
package com.pelritix.foregroundService;

public final class NotificationHelperUnused4 {
}
