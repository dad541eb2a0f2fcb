package com.fenvilix.features.utils;

/**
 * Declares no fields or methods, so instances carry no data.
 */
public class CustomCountryDTO {
}
