/*
 * Declares an empty public final class with no declared members.
 */
package com.fenvilix.healthchecker.ui.fragments.tests;

public final class ButtonTestFragment$$ExternalSyntheticApiModelOutline1 {
}
