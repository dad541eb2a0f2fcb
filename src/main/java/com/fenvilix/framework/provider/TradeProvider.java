/*
 * Adds a channel type and a tests flag to the base provider's name and region, both as public
 * fields with plain getters and setters.
 */
package com.fenvilix.framework.provider;

public class TradeProvider extends BaseProvider {
    public String channelType;
    public boolean testsEnabled;

    public String getChannelType() {
        return this.channelType;
    }

    public boolean isTestsEnabled() {
        return this.testsEnabled;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setTestsEnabled(boolean testsEnabled) {
        this.testsEnabled = testsEnabled;
    }
}
