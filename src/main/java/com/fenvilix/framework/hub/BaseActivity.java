/*
 * Common abstract parent for the app's AppCompat activities.
 */
package com.fenvilix.framework.hub;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
}
