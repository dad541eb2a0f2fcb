/*
 * Declares an empty final class with no fields or methods.
 */
package com.fenvilix.framework.provider;

public final class ContactProvider$$ExternalSyntheticApiModelOutline0 {
}
