/*
 * Combines Runnable and Serializable so a task can travel in an intent extra and then run on a
 * handler.
 */
package com.fenvilix.framework.services;

import java.io.Serializable;

public interface ITask extends Runnable, Serializable {
}
