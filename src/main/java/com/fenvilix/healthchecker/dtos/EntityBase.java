package com.fenvilix.healthchecker.dtos;

import java.io.Serializable;

/**
 * Base of the device-information entities (AppInfo).
 */
public abstract class EntityBase implements Serializable {
}
