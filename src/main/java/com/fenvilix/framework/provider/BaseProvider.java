/*
 * Holds a name and a region as public mutable strings, reachable directly or through plain getters
 * and setters that do no checks.
 */
package com.fenvilix.framework.provider;

public class BaseProvider {
    public String region;
    public String name;

    public String getName() {
        return this.name;
    }

    public String getRegion() {
        return this.region;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
