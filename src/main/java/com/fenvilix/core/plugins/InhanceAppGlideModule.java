package com.fenvilix.core.plugins;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The annotation lets Glide's annotation processor find this module and generate its API; no
 * overrides are needed.
 */
@GlideModule
public class InhanceAppGlideModule extends AppGlideModule {
    // This class can be empty. It won't override any methods.
}
