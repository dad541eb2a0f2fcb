package com.fenvilix.healthchecker.session.types;

import java.io.Serializable;

/**
 * A row of the results list that lets the user override a result.
 */
public class OverrideChoice implements Serializable {
}
