package com.fenvilix.analytics;

/**
 * Analytics actions of the registration flow, sent through AnalyticsTracker.
 */
public enum RegistrationEvent {
    Create_Account,
    Login,
    Registration_Skipped,
    TAG_CODE_CREATED
}
