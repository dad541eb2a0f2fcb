/*
 * Declares an empty final class that has no fields, methods or constructors.
 */
package com.fenvilix.core;

public final /* synthetic */ class Application$$ExternalSyntheticApiModelOutline0 {
}
